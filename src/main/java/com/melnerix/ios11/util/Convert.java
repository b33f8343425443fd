package com.melnerix.ios11.util;

import java.util.Locale;

/**
 * Times and progress of the music player.
 */
public class Convert {

    /**
     * A song's duration in ms as minutes and seconds, e.g. 185000 gives "3:05".
     */
    public static String convertTime(long duration) {
        long seconds = duration / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Elapsed ms as "m:ss", or "h:mm:ss" from one hour on.
     */
    public static String milliSecondsToTimer(long milliseconds) {
        long seconds = milliseconds / 1000;
        if (seconds < 3600) {
            return convertTime(milliseconds);
        }
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * How far current is into total, 0..100; 0 while the total is unknown.
     */
    public static int getProgressPercentage(long currentDuration, long totalDuration) {
        if (totalDuration <= 0) {
            return 0;
        }
        return (int) (Math.min(currentDuration, totalDuration) * 100 / totalDuration);
    }

    /**
     * A progress of 0..100 back to ms within totalDuration.
     */
    public static int progressToTimer(int progress, int totalDuration) {
        return (int) ((long) progress * totalDuration / 100);
    }
}
