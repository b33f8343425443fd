/*
 * Holds the data of one notification card. All five values are set once in the constructor and are
 * only read back through getters.
 */
package com.melnerix.ios11.model;

import android.app.PendingIntent;

/**
 * A notification card: time is in ms, imaBitmap holds the encoded avatar.
 */
public class NotiModel {
    private String title;
    private String name;
    private long time;
    private byte[] imaBitmap;
    private PendingIntent pendingIntent;

    public NotiModel(String title, String name, long time, byte[] imaBitmap, PendingIntent pendingIntent) {
        this.title = title;
        this.name = name;
        this.time = time;
        this.imaBitmap = imaBitmap;
        // The byte array is stored as passed, so getImaBitmap returns that same array and changes
        // made to it show through.
        this.pendingIntent = pendingIntent;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public long getTime() {
        return time;
    }

    public byte[] getImaBitmap() {
        return imaBitmap;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }
}
