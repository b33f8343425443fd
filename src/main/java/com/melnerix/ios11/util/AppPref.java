package com.melnerix.ios11.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The app's preferences, one per process. The chosen control-centre apps are one shared list:
 * the screens, adapters and the service all hold it, and the changes made here are stored.
 */
public class AppPref {
    private static final String KEY_APPS = "app_controls";
    private static AppPref instance;
    private final Context context;
    private final SharedPreferences pref;
    private ArrayList<String> appList;

    private AppPref(Context context) {
        this.context = context;
        pref = context.getSharedPreferences("ios11", Context.MODE_PRIVATE);
    }

    public static AppPref getPref(Context context) {
        if (instance == null) {
            instance = new AppPref(context.getApplicationContext());
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean def) {
        return pref.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        pref.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        pref.edit().putInt(key, value).apply();
    }

    public void putString(String key, String value) {
        pref.edit().putString(key, value).apply();
    }

    public ArrayList<String> getAppControls() {
        if (appList == null) {
            appList = readApps();
        }
        return appList;
    }

    public ArrayList<String> getAppList() {
        return getAppControls();
    }

    public void addApp(String packageName) {
        getAppControls().add(packageName);
        saveApps(appList);
    }

    /**
     * Removes entry pos from the stored list; the caller has already taken it out of the shared
     * one.
     */
    public void remove(int pos) {
        ArrayList<String> stored = readApps();
        stored.remove(pos);
        saveApps(stored);
    }

    /**
     * True while the package is installed.
     */
    public boolean checkAppUn(String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private ArrayList<String> readApps() {
        return new ArrayList<>(Arrays.asList(TextUtils.split(pref.getString(KEY_APPS, ""), ",")));
    }

    private void saveApps(ArrayList<String> apps) {
        pref.edit().putString(KEY_APPS, TextUtils.join(",", apps)).apply();
    }
}
