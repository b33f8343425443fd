/*
 * Pairs an installed application's ApplicationInfo with a boolean flag given at construction.
 * getPackname reads the package name from that info, so a null info makes it throw.
 */
package com.melnerix.ios11.model;

import android.content.pm.ApplicationInfo;

/**
 * An installed application as listed in AppActivity.
 */
public class AppModel {
    private ApplicationInfo applicationInfo;
    private boolean check;

    public AppModel(ApplicationInfo applicationInfo, boolean check) {
        this.applicationInfo = applicationInfo;
        this.check = check;
    }

    public ApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }

    public String getPackname() {
        return applicationInfo.packageName;
    }
}
