/*
 * Follows the app from its launcher entry through the splash screen, the three-page introduction
 * and the main screen. It also checks how MainActivity handles the overlay and write-settings
 * grants. The "first_log" preference decides whether the splash leads to the introduction or
 * straight to the main screen, and finishing the introduction sets it false.
 */
package com.melnerix.ios11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.melnerix.ios11.service.ControlService;
import com.melnerix.ios11.util.AppPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

/**
 * The splash, the introduction and the main screen, as the app joins them.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        // Overlays are allowed by default, so MainActivity's first grant check passes and it goes
        // on to the write-settings check or the service.
        ShadowSettings.setCanDrawOverlays(true);
    }

    private ActivitySplash launch() {
        // Uses the launch intent the package declares, so the splash starts the way the launcher
        // would start it.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(ActivitySplash.class, launcher).setup().get();
    }

    @Test
    public void firstRunShowsIntroductionThenMainAndStartsControlCentre() {
        ActivitySplash splash = launch();
        // The splash hands over at the 2000 ms mark: nothing has started at 1900 ms, and it is
        // finishing after 100 ms more.
        TestSupport.idle(1900);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        TestSupport.idle(100);
        assertTrue(splash.isFinishing());

        IntroductionActivity intro = TestSupport.follow(splash, IntroductionActivity.class);
        View next = intro.findViewById(R.id.txt_next);
        ViewPager pager = intro.findViewById(R.id.vp_intro);
        // Three pages, matching the STT values 0 to 2 that IntroductionFragment uses as indexes.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.GONE, next.getVisibility());
        // The next control shows only on the last page, index 2, and hides again on going back to
        // page 1.
        pager.setCurrentItem(2);
        TestSupport.idle(0);
        assertEquals(View.VISIBLE, next.getVisibility());
        // The third fragment shows intro_texts[2], so the page position and STT agree.
        TextView page = intro.getSupportFragmentManager().getFragments().get(2).getView().findViewById(R.id.txt_intro);
        assertEquals(app.getResources().getStringArray(R.array.intro_texts)[2], page.getText().toString());
        pager.setCurrentItem(1);
        TestSupport.idle(0);
        assertEquals(View.GONE, next.getVisibility());
        pager.setCurrentItem(2);
        TestSupport.click(next);
        assertTrue(intro.isFinishing());
        assertFalse(AppPref.getPref(app).getBoolean("first_log", true));

        MainActivity main = TestSupport.follow(intro, MainActivity.class);
        // Both grants are on here, so the main screen starts ControlService directly.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ControlService.class.getName(), service.getComponent().getClassName());
        TestSupport.click(main.findViewById(R.id.txt_app_tool));
        TestSupport.follow(main, AppActivity.class);
        TestSupport.click(main.findViewById(R.id.txt_background));
        TestSupport.follow(main, BackgroundActivity.class);
    }

    @Test
    public void laterRunGoesStraightToMain() {
        // With first_log already false, the splash skips the introduction.
        AppPref.getPref(app).putBoolean("first_log", false);
        ActivitySplash splash = launch();
        TestSupport.idle(2000);
        TestSupport.follow(splash, MainActivity.class);
    }

    @Test
    public void introductionOpenedFromMainJustCloses() {
        AppPref.getPref(app).putBoolean("first_log", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.click(main.findViewById(R.id.txt_introduction));
        IntroductionActivity intro = TestSupport.follow(main, IntroductionActivity.class);
        ((ViewPager) intro.findViewById(R.id.vp_intro)).setCurrentItem(2);
        TestSupport.click(intro.findViewById(R.id.txt_next));
        assertTrue(intro.isFinishing());
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    @Test
    public void mainAsksForEachGrantThatIsOffBeforeStartingTheService() {
        // With overlays refused, creating MainActivity opens the overlay permission screen before
        // anything else.
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(main).getNextStartedActivity().getAction());

        ShadowSettings.setCanDrawOverlays(true);
        // Setting the write-settings op to errored makes Settings.System.canWrite false while
        // overlays stay allowed. A tap on txt_control then opens the write-settings screen and
        // still starts no service.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        TestSupport.click(main.findViewById(R.id.txt_control));
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
