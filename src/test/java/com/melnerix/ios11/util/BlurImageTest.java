/*
 * Blurs a 3 by 3 black image with one white centre pixel at radius 1 and checks the grey that
 * spreads to the corner, the edge and the centre.
 */
package com.melnerix.ios11.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlurImageTest {

    @Test
    public void neighbouringPixelsMixAcrossAndDown() {
        Bitmap image = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLACK);
        image.setPixel(1, 1, Color.WHITE);
        Bitmap blurred = BlurImage.blur(image, 1f, 1);
        // Across, the middle row becomes 127, 85, 127; down, each column takes its neighbours'.
        assertEquals(Color.rgb(63, 63, 63), blurred.getPixel(0, 0));
        assertEquals(Color.rgb(42, 42, 42), blurred.getPixel(1, 0));
        assertEquals(Color.rgb(42, 42, 42), blurred.getPixel(0, 1));
        // Edge pixels average only the neighbours that exist: 127 over two rows gives 63 at the
        // corner, while 85 over three rows gives 28 at the centre.
        assertEquals(Color.rgb(28, 28, 28), blurred.getPixel(1, 1));
    }
}
