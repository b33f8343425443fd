package com.melnerix.ios11.model;

/**
 * A song of the device's media store; data is the file that the player opens.
 */
public class Song {
    private String title;
    private String singer;
    private String data;
    private long duration;

    public Song(String title, String singer, String data, long duration) {
        this.title = title;
        this.singer = singer;
        this.data = data;
        this.duration = duration;
    }

    public String getTitle() {
        return title;
    }

    public String getSinger() {
        return singer;
    }

    public String getData() {
        return data;
    }

    public long getDuration() {
        return duration;
    }
}
