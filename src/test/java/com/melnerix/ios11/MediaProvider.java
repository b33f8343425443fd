package com.melnerix.ios11;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

/** Stand-in for the device's media store: an image's Uri ends with its file's path, given back as _data. */
public class MediaProvider extends ContentProvider {
    public boolean onCreate() { return true; }

    public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(columns);
        cursor.addRow(new Object[]{uri.getLastPathSegment()});
        return cursor;
    }

    /** The scan that Android runs for a camera's file Uri. */
    public Bundle call(String method, String path, Bundle extras) {
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(path).build());
        return out;
    }

    public String getType(Uri uri) { return null; }

    public Uri insert(Uri uri, ContentValues values) { return null; }

    public int delete(Uri uri, String where, String[] args) { return 0; }

    public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
}
