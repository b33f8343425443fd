/*
 * Loads each music entry of external media once, on the first getInstance call, into a list that
 * every caller then shares. Each Song gets its title, artist, file path and duration, in that
 * order.
 */
package com.melnerix.ios11.manager;

import android.database.Cursor;
import android.provider.MediaStore;

import com.melnerix.ios11.App;
import com.melnerix.ios11.model.Song;

import java.util.ArrayList;

/**
 * Reads the device's music from the media store once; the player and the song list share the
 * one list it keeps.
 */
public class SongManager {
    private static SongManager instance;
    private final ArrayList<Song> arrayList = new ArrayList<>();

    private SongManager() {
        // The cursor columns are read by index below, so this order fixes which value lands in
        // which Song field.
        String[] projection = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION};
        Cursor cursor = App.getContext().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Audio.Media.IS_MUSIC + " != ?", new String[]{"0"},
                MediaStore.Audio.Media.TITLE + " ASC");
        // With no cursor the list stays empty, and because the instance is still kept it is never
        // loaded again.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            arrayList.add(new Song(cursor.getString(0), cursor.getString(1),
                    cursor.getString(2), cursor.getLong(3)));
        }
        cursor.close();
    }

    public static SongManager getInstance() {
        if (instance == null) {
            instance = new SongManager();
        }
        return instance;
    }

    public ArrayList<Song> getArrayList() {
        return arrayList;
    }
}
