package com.melnerix.ios11.util;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap in plain Java: scales it down, then runs a box blur across and down.
 */
public class BlurImage {

    /**
     * Returns a copy scaled by scale (at least 1 x 1) in which each pixel is the mean of its
     * neighbours within radius.
     */
    public static Bitmap blur(Bitmap image, float scale, int radius) {
        int width = Math.max(1, Math.round(image.getWidth() * scale));
        int height = Math.max(1, Math.round(image.getHeight() * scale));
        Bitmap small = Bitmap.createScaledBitmap(image, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        pixels = boxBlur(pixels, width, height, radius, 1, width);
        pixels = boxBlur(pixels, width, height, radius, width, 1);
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return blurred;
    }

    /**
     * One pass along lines: step is the distance between neighbours, lineStep between lines.
     */
    private static int[] boxBlur(int[] in, int width, int height, int radius, int step, int lineStep) {
        int length = step == 1 ? width : height;
        int lines = step == 1 ? height : width;
        int[] out = new int[in.length];
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int color = in[start + k * step];
                    a += color >>> 24;
                    r += (color >> 16) & 0xff;
                    g += (color >> 8) & 0xff;
                    b += color & 0xff;
                    count++;
                }
                out[start + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | b / count;
            }
        }
        return out;
    }
}
