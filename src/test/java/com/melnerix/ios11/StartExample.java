/*
 * Drives the app through its launch flow under Robolectric. It builds the splash screen from the
 * launcher intent and advances the main looper by two seconds, so whatever the splash posts in
 * that time has run. It then follows each started activity, through the introduction pager, to
 * MainActivity, starts the service MainActivity asked for, and prints the overlay windows it
 * added. The steps must stay in this order, because each follow reads the intent the previous
 * screen recorded.
 */
package com.melnerix.ios11;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;

import com.melnerix.ios11.service.ControlService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

/**
 * The start command: does what Android does when the user opens the app, and prints each screen
 * reached and the overlay windows added.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        // Singletons and Glide state left by an earlier test in the same process would otherwise
        // carry into this run.
        TestSupport.reset();
        Context context = RuntimeEnvironment.getApplication();
        // The user has granted the overlay that MainActivity asks for (settings access is on).
        ShadowSettings.setCanDrawOverlays(true);

        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class, launcher).setup().get();
        System.out.println("Screen: " + splash.getClass().getSimpleName());
        TestSupport.idle(2000);

        IntroductionActivity intro = TestSupport.follow(splash, IntroductionActivity.class);
        System.out.println("Screen: " + intro.getClass().getSimpleName());
        ((ViewPager) intro.findViewById(R.id.vp_intro)).setCurrentItem(2);
        TestSupport.click(intro.findViewById(R.id.txt_next));

        MainActivity main = TestSupport.follow(intro, MainActivity.class);
        System.out.println("Screen: " + main.getClass().getSimpleName());

        // Fails with an AssertionError if MainActivity started no service.
        TestSupport.startService(main);
        // Only TYPE_SYSTEM_ERROR views are returned, so the activities' own windows are not
        // printed.
        for (View window : TestSupport.windows()) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            System.out.println("Window of " + ControlService.class.getSimpleName() + ": "
                    + window.getClass().getSimpleName() + ", " + params.width + " x " + params.height);
        }
    }
}
