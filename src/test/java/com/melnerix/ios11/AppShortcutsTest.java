/*
 * Drives AppActivity and the control-centre service under Robolectric, using a fake package
 * manager. Shortcuts are picked from the launchable apps, capped at eight and removed by position,
 * and the saved list is checked against the in-memory one. The service's overlay grid is tapped to
 * check that a launch waits for the panel to collapse and that an uninstalled package is dropped.
 */
package com.melnerix.ios11;

import static org.junit.Assert.assertEquals;
import static com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.COLLAPSED;
import static com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.EXPANDED;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.melnerix.ios11.util.AppPref;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** Choosing app shortcuts in AppActivity and launching them from the control centre. */
@RunWith(RobolectricTestRunner.class)
public class AppShortcutsTest {
    Application app = RuntimeEnvironment.getApplication();
    MainActivity main;

    @Before public void setUp() throws Exception {
        TestSupport.reset();
        // Runs AsyncTask work inline, so the installed-app scan has finished by the time
        // openScreen returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowSettings.setCanDrawOverlays(true);
        // Nine launchable packages, one more than the shortcut cap, plus p.none, which is
        // installed but has no launcher activity and so must not be offered.
        for (String p : "p.a p.b p.c p.d p.e p.f p.g p.h p.i p.none".split(" ")) {
            PackageInfo info = new PackageInfo();
            info.packageName = p;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = p;
            info.applicationInfo.nonLocalizedLabel = "App " + p;
            shadowOf(app.getPackageManager()).installPackage(info);
            if (p.equals("p.none")) continue;  // installed, not launchable
            ComponentName c = new ComponentName(p, p + ".Main");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
            IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
            f.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, f);
        }
    }

    AppActivity openScreen() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.click(main.findViewById(R.id.txt_app_tool));
        AppActivity screen = TestSupport.follow(main, AppActivity.class);
        TestSupport.idle(0);
        return screen;
    }

    /** The list after a layout pass tall enough for all its rows. */
    static <T extends ViewGroup> T laid(T list) {
        // Exact specs of 480 by 3000 give the list room for every row, so each adapter item gets a
        // child view that getChildAt can reach.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 3000);
        return list;
    }

    static List<String> labels(ViewGroup list) {
        laid(list);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            labels.add(((TextView) list.getChildAt(i).findViewById(R.id.txt_name_app)).getText().toString());
        }
        return labels;
    }

    /** Steps the panel's slide, which Robolectric does not draw, until it reaches the state. */
    static void settle(SlidingUpPanelLayout panel, SlidingUpPanelLayout.PanelState state) {
        // At most 200 steps of 10 ms each, so a panel that has not settled within two seconds
        // fails the assertion.
        for (int i = 0; i < 200 && panel.getPanelState() != state; i++) {
            TestSupport.idle(10);
            panel.computeScroll();
        }
        assertEquals(state, panel.getPanelState());
    }

    static void tapSub(RecyclerView list, String label) {
        // Clicks the image_sub control of the row with that label. A label that is not shown gives
        // index -1, getChildAt returns null, and the click fails with an exception.
        TestSupport.click(list.getChildAt(labels(list).indexOf(label)).findViewById(R.id.image_sub));
        TestSupport.idle(1000);
    }

    @Test public void screenListsLaunchableAppsAndAddsAndRemoves() throws Exception {
        AppActivity screen = openScreen();
        RecyclerView chosen = screen.findViewById(R.id.rv_app), other = screen.findViewById(R.id.rv_app_other);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txt_app).getVisibility());
        List<String> offered = labels(other);
        assertTrue(offered.containsAll(Arrays.asList("App p.a", "App p.b", "App p.i")));
        assertFalse(offered.contains("App p.none"));

        // Choosing p.b moves it from the offered list to the chosen one, shows the chosen list,
        // hides txt_app and broadcasts the change.
        tapSub(other, "App p.b");
        assertFalse(labels(other).contains("App p.b"));
        assertEquals(Arrays.asList("App p.b"), labels(chosen));
        assertEquals(View.VISIBLE, chosen.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.txt_app).getVisibility());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.melnerix.ios11.CHANGE_APP_TOOL_LISTENER", sent.get(sent.size() - 1).getAction());
        TestSupport.reset();
        assertEquals(Arrays.asList("p.b"), AppPref.getPref(app).getAppControls());

        tapSub(chosen, "App p.b");
        assertTrue(labels(other).contains("App p.b"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txt_app).getVisibility());
        TestSupport.reset();
        // TextUtils.split turns an empty saved string into no entries, so removing the last app
        // leaves a size of 0.
        assertEquals(0, AppPref.getPref(app).getAppControls().size());
    }

    /**
     * Seven saved apps plus p.h make eight, so p.i is then refused with a toast and stays offered.
     */
    @Test public void atMostEightAndRemovalByPosition() throws Exception {
        for (String p : "p.a p.b p.c p.d p.e p.f p.g".split(" ")) AppPref.getPref(app).addApp(p);
        AppActivity screen = openScreen();
        RecyclerView chosen = screen.findViewById(R.id.rv_app), other = screen.findViewById(R.id.rv_app_other);
        tapSub(other, "App p.h");
        tapSub(other, "App p.i");
        assertEquals("Max 8 applications", ShadowToast.getTextOfLatestToast());
        assertTrue(labels(other).contains("App p.i"));
        assertEquals(8, labels(chosen).size());

        // Removal goes by position in the saved list. With a to h saved, removing p.c drops index
        // 2 and leaves a,b,d,e,f,g,h; p.d is then also at index 2, which leaves a,b,e,f,g,h.
        // Getting the same list before and after reset shows that the saved string and the shared
        // list are kept in step.
        tapSub(chosen, "App p.c");
        tapSub(chosen, "App p.d");
        List<String> left = Arrays.asList("p.a", "p.b", "p.e", "p.f", "p.g", "p.h");
        assertEquals(left, AppPref.getPref(app).getAppControls());
        TestSupport.reset();
        assertEquals(left, AppPref.getPref(app).getAppControls());
    }

    @Test public void removingBeforeTheAppScanEndsOffersTheAppOnceTheScanEnds() throws Exception {
        AppPref.getPref(app).addApp("p.a");
        List<Runnable> scan = new ArrayList<>();
        // Queues AsyncTask work instead of running it, so the app scan is still pending when p.a
        // is removed.
        ShadowPausedAsyncTask.overrideExecutor(scan::add);
        AppActivity screen = openScreen();
        tapSub((RecyclerView) screen.findViewById(R.id.rv_app), "App p.a");
        // Runs only the last queued task, after the removal. p.a must then be offered, even though
        // it was chosen when the screen opened.
        scan.get(scan.size() - 1).run();
        TestSupport.idle(0);
        assertTrue(labels((RecyclerView) screen.findViewById(R.id.rv_app_other)).contains("App p.a"));
    }

    @Test public void gridShowsChosenAppsAndLaunchesOne() {
        AppActivity screen = openScreen();
        TestSupport.startService(main);
        // The first window TestSupport records is taken to be the service's sliding panel, and it
        // is cast to SlidingUpPanelLayout below.
        View window = TestSupport.windows().get(0);
        GridView grid = window.findViewById(R.id.gridView1);
        // Set when the grid's adapter reports a data change, which shows that the broadcast from
        // AppActivity reached the running service.
        boolean[] redrawn = {false};
        grid.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override public void onChanged() { redrawn[0] = true; }
        });
        tapSub((RecyclerView) screen.findViewById(R.id.rv_app_other), "App p.a");
        assertTrue(redrawn[0]);
        assertEquals(1, laid(grid).getChildCount());
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) window;
        panel.setPanelState(EXPANDED);
        settle(panel, EXPANDED);
        // A tap while the panel is expanded starts nothing at once. The launch of p.a comes only
        // after the panel has settled collapsed and a further 300 ms have passed.
        shadowOf(app).clearNextStartedActivities();
        TestSupport.click(grid.getChildAt(0));
        assertNull(shadowOf(app).getNextStartedActivity());
        settle(panel, COLLAPSED);
        TestSupport.idle(300);
        assertEquals("p.a", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    /**
     * p.gone is saved but not installed. A tap on its cell, the second one, must launch nothing
     * and drop it from both the grid's adapter and the saved list, keeping p.a and p.b in order.
     */
    @Test public void uninstalledAppIsDroppedFromGridAndStore() throws Exception {
        for (String p : "p.a p.gone p.b".split(" ")) AppPref.getPref(app).addApp(p);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.startService(main);
        GridView grid = TestSupport.windows().get(0).findViewById(R.id.gridView1);
        laid(grid);
        TestSupport.click(grid.getChildAt(1));
        TestSupport.idle(300);
        assertEquals(2, grid.getAdapter().getCount());
        assertNull(shadowOf(app).getNextStartedActivity());
        TestSupport.reset();
        assertEquals(Arrays.asList("p.a", "p.b"), AppPref.getPref(app).getAppControls());
    }
}
