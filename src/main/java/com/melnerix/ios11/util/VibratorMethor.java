/*
 * Makes the device vibrate once for 50 milliseconds through the system vibrator service, as one
 * static call.
 */
package com.melnerix.ios11.util;

import android.content.Context;
import android.os.Vibrator;

public class VibratorMethor {

    public static void runVibrate(Context context) {

        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(50);
    }

}
