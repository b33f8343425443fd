/*
 * Tests the control-centre overlay service and its tiles. start() prepares a fixed device state:
 * it clears the wallpaper, runs AsyncTasks inline, grants the overlay permission, sets rotation
 * and brightness mode to 0, and adds a launcher activity. It then builds MainActivity, starts
 * ControlService through TestSupport, and keeps the first overlay window as the sliding panel.
 * Helpers find views in that panel, read the resource id behind a drawable, drive the panel's
 * animation frame by frame, send broadcasts with a status in the "HIHI" extra, and feed touches to
 * the bars. Most tests click a tile and then check the system setting it writes together with the
 * icon shown after the matching broadcast.
 */
package com.melnerix.ios11;

import static android.provider.Settings.System.ACCELEROMETER_ROTATION;
import static android.provider.Settings.System.SCREEN_BRIGHTNESS;
import static android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE;
import static com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.COLLAPSED;
import static com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.EXPANDED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.WallpaperManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnerix.ios11.service.ControlService;
import com.melnerix.ios11.view.SeeBarCustom;
import com.melnerix.ios11.view.SeeBarCustomBrightness;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** The control centre overlay, started as MainActivity starts it, and its tiles. */
@RunWith(RobolectricTestRunner.class)
public class ControlServiceTest {

    /**
     * The device's wallpaper, for every test (robolectric.properties): Robolectric 4.18.1's
     * ShadowWallpaperManager names the API 36 class WallpaperDescription, so WallpaperManager
     * cannot load on SDK 35; its getDrawable() would not return a set bitmap either.
     */
    @Implements(WallpaperManager.class)
    public static class Wallpaper {
        /**
         * Bitmap handed out by the shadowed getDrawable(). It is cleared in start(), so a test
         * sees no wallpaper unless it sets one.
         */
        static Bitmap bitmap;

        @Implementation
        protected Drawable getDrawable() {
            // A new BitmapDrawable on each call, or null when no bitmap is set.
            return bitmap == null ? null : new BitmapDrawable(bitmap);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    private MainActivity main;
    /**
     * Kept so tests can destroy the service and check what teardown does.
     */
    private ServiceController<ControlService> service;
    private SlidingUpPanelLayout panel;

    @Before
    public void start() throws Exception {
        TestSupport.reset();
        Wallpaper.bitmap = null;
        // AsyncTasks run at once on the calling thread, so their work is done before the test goes
        // on.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowSettings.setCanDrawOverlays(true);
        // Rotation and brightness mode start at 0, which the tile tests rely on: the rotate tile
        // shows lock_on2 and the auto tile shows ic_sun_w.
        Settings.System.putInt(resolver, ACCELEROMETER_ROTATION, 0);
        Settings.System.putInt(resolver, SCREEN_BRIGHTNESS_MODE, 0);
        // A launcher activity for the calculator tile. The shortcut test expects it to be started
        // as "org.example.calculator/Main".
        ComponentName calculator = new ComponentName("org.example.calculator", "Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(calculator);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(calculator, launcher);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        service = TestSupport.startService(main);
        // Window 0 is the panel. Window 1 is a second view that the dragging test checks.
        panel = (SlidingUpPanelLayout) TestSupport.windows().get(0);
        TestSupport.idle(100);
    }

    private View view(int id) {
        return panel.findViewById(id);
    }

    /**
     * Resource id the drawable was created from, as Robolectric records it, so icons can be
     * compared by id.
     */
    private static int res(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    private int icon(int id) {
        return res(((ImageView) view(id)).getDrawable());
    }

    /**
     * Height of the panel's window layout parameters, which is how tests see the window shrink,
     * grow or hide.
     */
    private int height() {
        return ((LayoutParams) panel.getLayoutParams()).height;
    }

    /**
     * No frame loop runs, so each step waits one 16 ms frame and calls computeScroll to move the
     * panel on. It allows up to 100 steps, about 1.6 s, and then asserts that the state was
     * reached.
     */
    private void settle(PanelState state) {
        for (int i = 0; i < 100 && panel.getPanelState() != state; i++) {
            TestSupport.idle(16);
            panel.computeScroll();
        }
        assertEquals(state, panel.getPanelState());
    }

    private void open() {
        panel.setPanelState(EXPANDED);
        settle(EXPANDED);
    }

    /**
     * The status travels in the "HIHI" extra. Idling afterwards lets the registered receivers run.
     */
    private void send(String action, String status) {
        app.sendBroadcast(new Intent(action).putExtra("HIHI", status));
        TestSupport.idle(0);
    }

    /**
     * A single touch at x = 10 and the given y, sent straight to the bar's dispatchTouchEvent.
     */
    private static void touch(View bar, int action, int y) {
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
    }

    /**
     * Down, move and up at the same y set the bar to the level at y. For example, y = 34 on a 136
     * px bar is 75 %.
     */
    private static void drag(View bar, int y) {
        touch(bar, MotionEvent.ACTION_DOWN, y);
        touch(bar, MotionEvent.ACTION_MOVE, y);
        touch(bar, MotionEvent.ACTION_UP, y);
    }

    /**
     * Holding down for 300 ms shows the named detail and hides the other. The reveal layer is
     * still invisible then, and it only becomes visible 200 ms later.
     */
    private void longPress(View bar, int detail, int other) {
        touch(bar, MotionEvent.ACTION_DOWN, 34);
        TestSupport.idle(300);
        assertEquals(View.VISIBLE, view(detail).getVisibility());
        assertEquals(View.GONE, view(other).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.ll_reveal).getVisibility());
        TestSupport.idle(200);
        assertEquals(View.VISIBLE, view(R.id.ll_reveal).getVisibility());
        touch(bar, MotionEvent.ACTION_UP, 34);
    }

    /**
     * Next activity started by the app, or null if none was started.
     */
    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void tileGroupScalesUpWhilePressed() {
        // Touching the group at y = 2, above its tiles, makes the group itself handle the touch.
        View tool = view(R.id.layout_control1);
        // In the group's padding, above its tiles.
        touch(tool, MotionEvent.ACTION_DOWN, 2);
        // Pressing starts a scale-up animation. Releasing must replace it with a different
        // animation.
        Object big = tool.getAnimation();
        assertNotNull(big);
        touch(tool, MotionEvent.ACTION_UP, 2);
        assertNotSame(big, tool.getAnimation());
    }

    @Test
    public void windowGrowsWhileDraggedAndOpeningBlursTheWallpaper() {
        // The second window is 1 px wide and as tall as its parent.
        View probe = TestSupport.windows().get(1);
        assertEquals(1, probe.getLayoutParams().width);
        assertEquals(LayoutParams.MATCH_PARENT, probe.getLayoutParams().height);
        // Collapsed, the window is half as tall as the layout_shadow view.
        int collapsed = view(R.id.layout_shadow).getLayoutParams().height / 2;
        assertEquals(collapsed, height());
        assertNull(view(R.id.image_bg).getBackground());

        // The window grows to MATCH_PARENT as soon as the panel starts dragging, before it is
        // fully open.
        panel.setPanelState(EXPANDED);
        TestSupport.idle(16);
        panel.computeScroll();
        assertEquals(PanelState.DRAGGING, panel.getPanelState());
        assertEquals(LayoutParams.MATCH_PARENT, height());
        settle(EXPANDED);
        // No wallpaper: the bundled background.
        assertEquals(R.drawable.bg, res(view(R.id.image_bg).getBackground()));
        assertEquals(R.drawable.bg, res(view(R.id.image_bg1).getBackground()));
        panel.setPanelState(COLLAPSED);
        settle(COLLAPSED);
        assertEquals(collapsed, height());

        // A 200 × 100 wallpaper becomes a 10 × 5 background, shrunk 20 times on each side. Both
        // background views share that one drawable.
        Wallpaper.bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        open();
        Drawable background = view(R.id.image_bg).getBackground();
        assertEquals(10, ((BitmapDrawable) background).getBitmap().getWidth());
        assertEquals(5, ((BitmapDrawable) background).getBitmap().getHeight());
        assertEquals(background, view(R.id.image_bg1).getBackground());
    }

    @Test
    public void statusBroadcastHidesAndRestoresTheWindow() {
        // "OPEN" hides the window (height 0), and a missing status leaves it hidden. Only "CLOSE"
        // brings back the collapsed height.
        int collapsed = height();
        String action = "com.melnerix.ios11.CONTROL_LISTENER";
        send(action, "OPEN");
        assertEquals(0, height());
        send(action, null);
        assertEquals(0, height());
        send(action, "CLOSE");
        assertEquals(collapsed, height());
    }

    @Test
    public void lowMemoryAndDestroySetTheRestartAlarm() {
        // Low memory keeps the window but schedules the restart alarm. Destroy removes the window
        // and schedules it too.
        service.get().onLowMemory();
        assertEquals(1, TestSupport.windows().size());
        assertRestartAlarm(SystemClock.elapsedRealtime());
        service.destroy();
        assertEquals(0, TestSupport.windows().size());
        TestSupport.click(main.findViewById(R.id.txt_control));
        // A second started service must also schedule its own alarm and remove its window on
        // destroy.
        ServiceController<ControlService> restarted = TestSupport.startService(main);
        long now = SystemClock.elapsedRealtime();
        restarted.destroy();
        assertRestartAlarm(now);
        assertEquals(0, TestSupport.windows().size());
    }

    /**
     * The next alarm must be ELAPSED_REALTIME at now + 1000 ms, with a PendingIntent for
     * ControlService. For example, now = 5000 gives 6000.
     */
    private void assertRestartAlarm(long now) {
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(
                (AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.type);
        assertEquals(now + 1000, alarm.triggerAtTime);
        assertEquals(ControlService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void wifiBluetoothAndAirplaneTilesFollowTheSystem() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected mobile network is active, so the data tile shows anten_on.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.CONNECTED));
        wifi.setWifiEnabled(true);
        // The click turns Wi-Fi off at once, but the icon changes only after the state broadcast
        // arrives.
        TestSupport.click(view(R.id.image_wifi));
        assertEquals(false, wifi.isWifiEnabled());
        send(WifiManager.WIFI_STATE_CHANGED_ACTION, null);
        assertEquals(R.drawable.wifi_off, icon(R.id.image_wifi));
        assertEquals(R.drawable.anten_on, icon(R.id.image_data));
        // With no active network, the connectivity broadcast turns the data icon off.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        send(ConnectivityManager.CONNECTIVITY_ACTION, null);
        assertEquals(R.drawable.anten_off, icon(R.id.image_data));
        TestSupport.click(view(R.id.image_wifi));
        send(WifiManager.WIFI_STATE_CHANGED_ACTION, null);
        assertEquals(R.drawable.wifi_on, icon(R.id.image_wifi));

        // Bluetooth starts off. A click enables the adapter, and the icon follows each
        // ACTION_STATE_CHANGED broadcast.
        assertEquals(R.drawable.bluetooth_off, icon(R.id.image_blu));
        TestSupport.click(view(R.id.image_blu));
        assertEquals(true, BluetoothAdapter.getDefaultAdapter().isEnabled());
        send(BluetoothAdapter.ACTION_STATE_CHANGED, null);
        assertEquals(R.drawable.bluetooth_on, icon(R.id.image_blu));
        TestSupport.click(view(R.id.image_blu));
        send(BluetoothAdapter.ACTION_STATE_CHANGED, null);
        assertEquals(R.drawable.bluetooth_off, icon(R.id.image_blu));

        assertEquals(R.drawable.airplane_off, icon(R.id.image_air));
        // The airplane icon follows the global setting when the change broadcast arrives.
        Settings.Global.putInt(resolver, Settings.Global.AIRPLANE_MODE_ON, 1);
        send(Intent.ACTION_AIRPLANE_MODE_CHANGED, null);
        assertEquals(R.drawable.airplane_on, icon(R.id.image_air));
    }

    @Test
    public void airplaneAndDataTilesCollapseThenOpenSettings() {
        open();
        // After the click, the panel stays open for 499 ms and nothing starts. At 500 ms it
        // collapses, and once it settles the airplane-mode settings open.
        TestSupport.click(view(R.id.image_air));
        TestSupport.idle(499);
        assertEquals(EXPANDED, panel.getPanelState());
        assertNull(started());
        TestSupport.idle(1);
        settle(COLLAPSED);
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, started().getAction());

        open();
        // The data tile uses the same delay and collapse, then starts the data-usage settings
        // activity by component.
        TestSupport.click(view(R.id.image_data));
        TestSupport.idle(500);
        settle(COLLAPSED);
        assertEquals("com.android.settings.Settings$DataUsageSummaryActivity",
                started().getComponent().getClassName());
    }

    @Test
    public void rotationAndAutoBrightnessTilesToggleTheirSettings() throws Exception {
        assertEquals(R.drawable.lock_on2, icon(R.id.image_rotate));
        // Rotation 0 shows lock_on2. A click writes 1 and switches to the lock_off icons on a
        // black background, and a second click restores 0 on white.
        TestSupport.click(view(R.id.layout_rotate));
        assertEquals(1, Settings.System.getInt(resolver, ACCELEROMETER_ROTATION));
        assertEquals(R.drawable.lock_off1, icon(R.id.image_bg_rotate));
        assertEquals(R.drawable.lock_off2, icon(R.id.image_rotate));
        assertEquals(R.drawable.bg_black, res(view(R.id.layout_rotate).getBackground()));
        TestSupport.click(view(R.id.layout_rotate));
        assertEquals(0, Settings.System.getInt(resolver, ACCELEROMETER_ROTATION));
        assertEquals(R.drawable.lock_on1, icon(R.id.image_bg_rotate));
        assertEquals(R.drawable.bg_white, res(view(R.id.layout_rotate).getBackground()));

        assertEquals(R.drawable.ic_sun_w, icon(R.id.image_auto));
        // Brightness mode 0 shows ic_sun_w. A click writes 1 and shows ic_sun_b on white with grey
        // text, and a second click restores 0 with white text.
        TestSupport.click(view(R.id.layout_auto));
        assertEquals(1, Settings.System.getInt(resolver, SCREEN_BRIGHTNESS_MODE));
        assertEquals(R.drawable.ic_sun_b, icon(R.id.image_auto));
        assertEquals(R.drawable.bg_white, res(view(R.id.layout_auto).getBackground()));
        assertEquals(0xFF777777, ((TextView) view(R.id.txt_auto)).getCurrentTextColor());
        TestSupport.click(view(R.id.layout_auto));
        assertEquals(0, Settings.System.getInt(resolver, SCREEN_BRIGHTNESS_MODE));
        assertEquals(R.drawable.ic_sun_w, icon(R.id.image_auto));
        assertEquals(Color.WHITE, ((TextView) view(R.id.txt_auto)).getCurrentTextColor());
    }

    @Test
    public void ringerTileCyclesAndReceiverSkipsUnknownSteps() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Starting from normal, three clicks step through silent, vibrate and normal, each
        // confirmed by the broadcast.
        int[] modes = {AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_VIBRATE,
                AudioManager.RINGER_MODE_NORMAL};
        int[] icons = {R.drawable.silent, R.drawable.vibrate, R.drawable.ring};
        int[] backgrounds = {R.drawable.bg_black, R.drawable.bg_white, R.drawable.bg_white};
        assertEquals(R.drawable.ring, icon(R.id.image_volume));
        for (int i = 0; i < 3; i++) {
            TestSupport.click(view(R.id.image_volume));
            assertEquals(modes[i], audio.getRingerMode());
            send(AudioManager.RINGER_MODE_CHANGED_ACTION, null);
            assertEquals(icons[i], icon(R.id.image_volume));
            assertEquals(backgrounds[i], res(view(R.id.image_volume).getBackground()));
        }
        // Changed elsewhere: not the tile's next step, so the icon stays.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        // Vibrate is not the tile's next step after normal (silent is), so the ring icon stays.
        send(AudioManager.RINGER_MODE_CHANGED_ACTION, null);
        assertEquals(R.drawable.ring, icon(R.id.image_volume));
    }

    @Test
    public void brightnessBarsWriteTheSettingAndLongPressRevealsTheDetail() throws Exception {
        drag(view(R.id.see_bar_bir), 34); // 136 px high: 75 %
        // Integer math: 75 * 255 / 100 = 191.
        assertEquals(75 * 255 / 100, Settings.System.getInt(resolver, SCREEN_BRIGHTNESS));
        longPress(view(R.id.see_bar_bir), R.id.layout_brightness_detail, R.id.layout_volume_detail);
        // The detail opens at the same level, three quarters up its 300 px.
        assertEquals(300 - 300 * 75 / 100, field(SeeBarCustom.class, view(R.id.sb_brightness_detail), "yProgressImage"));
        // y = 225 on the 300 px detail is 25 %, written as 25 * 255 / 100 = 63. The main bar
        // follows at 136 − 34 = 102 px.
        drag(view(R.id.sb_brightness_detail), 225); // 300 px high: 25 %
        assertEquals(25 * 255 / 100, Settings.System.getInt(resolver, SCREEN_BRIGHTNESS));
        assertEquals(136 - 136 * 25 / 100, field(SeeBarCustomBrightness.class, view(R.id.see_bar_bir), "yProgressImage"));
        // Tapping the reveal layer closes it, and within 800 ms it is invisible again.
        TestSupport.click(view(R.id.ll_reveal));
        TestSupport.idle(800);
        assertEquals(View.INVISIBLE, view(R.id.ll_reveal).getVisibility());
    }

    @Test
    public void volumeBarsSetMusicVolumeAndLongPressRevealsTheDetail() throws Exception {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        drag(view(R.id.see_bar_volume), 34);
        // Music volume is a truncated share of the stream maximum, here 75 %.
        assertEquals(max * 75 / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        longPress(view(R.id.see_bar_volume), R.id.layout_volume_detail, R.id.layout_brightness_detail);
        // The detail opens at the volume, about three quarters up.
        assertTrue((int) field(SeeBarCustom.class, view(R.id.sb_volume_detail), "yProgressImage") < 100);
        // y = 150 on the 300 px detail is 50 % of the maximum.
        drag(view(R.id.sb_volume_detail), 150);
        assertEquals(max * 50 / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        SeekBar bar = (SeekBar) view(R.id.sb_volume);
        // Calls the sb_volume listener directly, as if the user set it: progress 20 sets 20 % of
        // the maximum.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 20, true);
        assertEquals(max * 20 / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void flashlightTileTogglesTheTorchOrSaysNoFlash() throws Exception {
        // Without the camera-flash feature, a click shows "no flash!" and the icon stays off.
        TestSupport.click(view(R.id.image_flash));
        assertEquals("no flash!", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.flashlight_off, icon(R.id.image_flash));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        TestSupport.click(view(R.id.image_flash));
        assertEquals(R.drawable.flashlight_on, icon(R.id.image_flash));
        assertEquals(R.drawable.bg_white, res(view(R.id.image_flash).getBackground()));
        // The torch is a static Camera field on ControlService, read with reflection and a null
        // owner.
        Camera torch = (Camera) field(ControlService.class, null, "camera");
        TestSupport.click(view(R.id.image_flash));
        assertEquals(R.drawable.flashlight_off, icon(R.id.image_flash));
        assertEquals(R.drawable.bg_black, res(view(R.id.image_flash).getBackground()));
        // Turning the torch off releases the camera. Turning it on again opens a new one, and
        // destroying the service releases that one too.
        assertTrue(shadowOf(torch).isReleased());
        TestSupport.click(view(R.id.image_flash));
        assertEquals(R.drawable.flashlight_on, icon(R.id.image_flash));
        torch = (Camera) field(ControlService.class, null, "camera");
        service.destroy();
        assertTrue(shadowOf(torch).isReleased());
    }

    /**
     * Reads a declared field by reflection, even a private one. The owner is null for a static
     * field.
     */
    private static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void shortcutTilesCollapseThenStartTheirApps() {
        // For each tile: open the panel, click, let it collapse and wait 300 ms, then check the
        // started intent. The calculator is checked by component, and alarm and camera by action.
        int[] tiles = {R.id.image_cal, R.id.image_time, R.id.image_camera};
        String[] starts = {"org.example.calculator/Main", AlarmClock.ACTION_SET_ALARM,
                MediaStore.ACTION_IMAGE_CAPTURE};
        for (int i = 0; i < 3; i++) {
            open();
            TestSupport.click(view(tiles[i]));
            settle(COLLAPSED);
            TestSupport.idle(300);
            Intent intent = started();
            assertEquals(starts[i], i == 0 ? intent.getComponent().flattenToString() : intent.getAction());
        }
    }
}
