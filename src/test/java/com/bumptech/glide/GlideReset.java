package com.bumptech.glide;

/**
 * Glide 3 is a static singleton that outlives a Robolectric test; its tearDown is package-private.
 */
public class GlideReset {
    public static void reset() {
        Glide.tearDown();
    }
}
