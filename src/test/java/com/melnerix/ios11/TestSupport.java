/*
 * Helpers shared by the Robolectric tests. reset clears process-wide state. follow and
 * startService turn an intent that a component recorded on its shadow into a running Robolectric
 * controller, and windows lists the overlay views held by the shadow window manager. idle and
 * click advance the main looper. Under Robolectric a started activity or service is only recorded,
 * not run, so tests call follow or startService after the action that sent it. Each getNext call
 * takes the recorded intent off the queue, so a second call for the same start finds nothing.
 */
package com.melnerix.ios11;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.GlideReset;
import com.melnerix.ios11.manager.SongManager;
import com.melnerix.ios11.service.ControlService;
import com.melnerix.ios11.util.AppPref;
import com.melnerix.ios11.util.MusicPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowLooper;

/**
 * Clears the app's process-wide singletons between tests, and starts screens and the service
 * the way Android does.
 */
public final class TestSupport {

    /**
     * Sets the static field named instance to null in each listed class, so no object from an
     * earlier test stays reachable through it; a class without that field makes getDeclaredField
     * throw NoSuchFieldException.
     */
    public static void reset() throws Exception {
        for (Class<?> type : new Class<?>[]{AppPref.class, SongManager.class, MusicPlayer.class}) {
            java.lang.reflect.Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            // A null target is accepted because the field is static.
            field.set(null, null);
        }
        GlideReset.reset();
    }

    /** Starts the activity that the given one asked for, as Android would. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A missing intent, or one aimed at another class, fails with the expected name and
        // whatever was found, which may be null.
        if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + ", got " + intent);
        }
        // setup runs create, start, postCreate, resume and visible, so the screen is laid out as a
        // user would see it.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Starts ControlService from the intent that MainActivity sent. */
    public static ServiceController<ControlService> startService(Activity from) {
        // Takes the next service start recorded on the application's shadow.
        Intent intent = shadowOf(from.getApplication()).getNextStartedService();
        if (intent == null) {
            throw new AssertionError("no service started");
        }
        ServiceController<ControlService> controller = Robolectric.buildService(ControlService.class, intent);
        // onStartCommand receives flags 0 and start id 1.
        controller.create().startCommand(0, 1);
        return controller;
    }

    /** The overlay windows (not the activities') that are shown now. */
    public static List<View> windows() {
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE);
        List<View> windows = new ArrayList<>();
        // Activity windows added through the same manager have other window types and are skipped
        // here.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type
                    == WindowManager.LayoutParams.TYPE_SYSTEM_ERROR) {
                windows.add(view);
            }
        }
        return windows;
    }

    public static void idle(long millis) {
        // Runs every task due within the given time and moves the clock forward; idle(0) runs only
        // what is already due, such as pending layout.
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    public static void click(View view) {
        // The click listener runs at once; idling then runs tasks it posted for now, while longer
        // delayed posts still wait for idle.
        view.performClick();
        ShadowLooper.idleMainLooper();
    }
}
