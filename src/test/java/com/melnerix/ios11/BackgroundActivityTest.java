/*
 * Tests the background-choosing screen reached from MainActivity. Before each test, openFromMain
 * grants the overlay permission, builds MainActivity, taps its background entry and keeps the
 * started BackgroundActivity in screen. Tests then either choose a bundled image from the grid, or
 * go through TempActivity for a gallery or camera image. They check the saved choice in the
 * "ios11" shared preferences and count broadcasts by action. pick() and broadcasts() are the
 * shared steps: the first opens a picker, and the second counts the broadcasts sent so far.
 */
package com.melnerix.ios11;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.melnerix.ios11.util.Utility;
import com.melnerix.ios11.view.CropPickImage.PickerBuilder;
import com.melnerix.ios11.view.CropPickImage.TempActivity;
import com.yalantis.ucrop.UCrop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundActivityTest {
    /**
     * Storage permission that TempActivity asks for with request code 201 before it opens the
     * gallery or camera.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Action the tests expect once for each saved background choice, and never when a pick is
     * refused or cancelled.
     */
    private static final String CHANGED = "com.melnerix.ios11.BACKGROUND_LISTENER";
    private Application app;
    private SharedPreferences pref;
    private BackgroundActivity screen;

    @Before
    public void openFromMain() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        pref = app.getSharedPreferences("ios11", 0);
        // Granted before MainActivity is built, so its setup sees drawing over other apps as
        // allowed.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.click(main.findViewById(R.id.txt_background));
        // Every test works on this screen: the BackgroundActivity that the click started, as
        // TestSupport.follow gives it back.
        screen = TestSupport.follow(main, BackgroundActivity.class);
    }

    /**
     * Clicks a picker button on the screen, such as the gallery or camera layout, and returns the
     * TempActivity that the click started.
     */
    private TempActivity pick(int button) {
        TestSupport.click(screen.findViewById(button));
        return TestSupport.follow(screen, TempActivity.class);
    }

    /**
     * Counts the broadcasts whose action equals the argument. The argument is never null, so
     * intents without an action count as 0.
     */
    private int broadcasts(String action) {
        int n = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) n += action.equals(intent.getAction()) ? 1 : 0;
        return n;
    }

    @Test
    public void bundledImageIsShownAndChosen() throws Exception {
        GridView grid = screen.findViewById(R.id.gr_background);
        // The grid holds exactly the four bundled images, whose asset files are bg_1.jpg to
        // bg_4.jpg.
        assertEquals(4, grid.getChildCount());
        for (int i = 0; i < 4; i++) {
            ImageView image = grid.getChildAt(i).findViewById(R.id.image_bg);
            // Glide loads off the main thread, so this polls until the drawable appears. It sleeps
            // 20 ms and drains the main looper each time, for at most 200 tries, about 4 s in all.
            for (int t = 0; t < 200 && image.getDrawable() == null; t++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            Bitmap shown = ((GlideBitmapDrawable) image.getDrawable()).getBitmap();
            // Compares the shown bitmap's centre pixel with a fixed pixel of the asset file, one
            // colour channel at a time.
            int a = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
            int b = Utility.getBitmapFromAsset(app, "background/bg_" + (i + 1) + ".jpg").getPixel(100, 178);
            // Shifts 0, 8 and 16 take the blue, green and red bytes, leaving alpha unchecked. The
            // delta of 12 lets scaling and decoding move each channel slightly.
            for (int shift = 0; shift < 24; shift += 8) assertEquals(b >> shift & 255, a >> shift & 255, 12);
        }

        // Chooses item 2 and then item 0, so the second choice must move the check mark and
        // overwrite the first choice's preferences.
        for (int chosen : new int[]{2, 0}) {
            grid.performItemClick(grid.getChildAt(chosen), chosen, chosen);
            ShadowLooper.idleMainLooper();
            for (int i = 0; i < 4; i++) {
                assertEquals(i == chosen ? View.VISIBLE : View.GONE,
                        grid.getChildAt(i).findViewById(R.id.image_check).getVisibility());
            }
            // Type 1 marks a bundled image, and bg_default holds its asset name. For example,
            // chosen 2 gives "bg_3.jpg".
            assertEquals(1, pref.getInt("type_bg_noti", 0));
            assertEquals("bg_" + (chosen + 1) + ".jpg", pref.getString("bg_default", null));
        }
        // One change broadcast for each of the two choices.
        assertEquals(2, broadcasts(CHANGED));
    }

    @Test
    public void galleryImageIsCroppedAndChosen() {
        TempActivity temp = pick(R.id.layout_gallery);
        // Without the permission already granted, TempActivity asks for it first with code 201.
        // Robolectric does not answer, so the grant and the callback with 0, meaning granted, are
        // delivered by hand.
        assertEquals(201, shadowOf(temp).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(STORAGE);
        temp.onRequestPermissionsResult(201, new String[]{STORAGE}, new int[]{0});

        // Once the permission is granted, the gallery opens with ACTION_PICK and request code 200.
        // Its result is a content Uri.
        IntentForResult gallery = shadowOf(temp).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        assertEquals(200, gallery.requestCode);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(temp).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));

        // The picked Uri goes into the crop activity as input, with request code 69. The output
        // Uri that the crop was given comes back as its result.
        IntentForResult crop = shadowOf(temp).getNextStartedActivityForResult();
        assertEquals("com.yalantis.ucrop.UCropActivity", crop.intent.getComponent().getClassName());
        assertEquals(69, crop.requestCode);
        assertEquals(picked, crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        Uri cropped = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        shadowOf(temp).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));

        // Type 2 marks a gallery image, and bg_gallery stores the cropped Uri. The finished crop
        // also triggers one change broadcast, one media-scanner broadcast and a success toast, and
        // TempActivity finishes.
        assertEquals(2, pref.getInt("type_bg_noti", 0));
        assertEquals(cropped.toString(), pref.getString("bg_gallery", null));
        assertEquals(1, broadcasts(CHANGED));
        assertEquals(1, broadcasts(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE));
        assertEquals("Set up successful", ShadowToast.getTextOfLatestToast());
        assertTrue(temp.isFinishing());
    }

    @Test
    public void cameraWithoutIntentCropsItsOwnFile() {
        // Android turns the app's file Uri into the media store's (target SDK 23).
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // Granted before the pick, so TempActivity starts the camera at once without asking.
        shadowOf(app).grantPermissions(STORAGE);
        TempActivity temp = pick(R.id.layout_camera);
        IntentForResult camera = shadowOf(temp).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(200, camera.requestCode);
        // The camera returns no data intent, so TempActivity has to crop the file it named in
        // EXTRA_OUTPUT.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(temp).receiveResult(camera.intent, Activity.RESULT_OK, null);
        IntentForResult crop = shadowOf(temp).getNextStartedActivityForResult();
        assertEquals(69, crop.requestCode);
        Uri input = crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        // MediaProvider answers the media-store query with the Uri's last segment as _data. The
        // crop input must therefore be the file path that Utility resolves from the camera's
        // output Uri.
        assertEquals(Utility.getImagePathFromUri(app, output), input.getPath());
    }

    @Test
    public void refusedOrCancelledPickLeavesBackground() {
        // Kept in an array so the lambda can set it.
        final boolean[] told = {false};
        new PickerBuilder(screen, 0).setOnPermissionRefusedListener(() -> told[0] = true).start();
        TempActivity refused = TestSupport.follow(screen, TempActivity.class);
        // -1 is PERMISSION_DENIED. The refusal must call the listener and finish TempActivity.
        refused.onRequestPermissionsResult(201, new String[]{STORAGE}, new int[]{-1});
        assertTrue(told[0] && refused.isFinishing());
        // The only activity started for a result was the permission request (code 201), so no
        // picker was opened after the refusal.
        assertEquals(201, shadowOf(refused).getNextStartedActivityForResult().requestCode);

        // With no refusal listener set, a refusal still finishes TempActivity.
        TempActivity noListener = pick(R.id.layout_camera);
        noListener.onRequestPermissionsResult(201, new String[]{STORAGE}, new int[]{-1});
        assertTrue(noListener.isFinishing());

        shadowOf(app).grantPermissions(STORAGE);
        TempActivity cancelled = pick(R.id.layout_gallery);
        IntentForResult gallery = shadowOf(cancelled).getNextStartedActivityForResult();
        // A cancelled gallery pick finishes TempActivity without saving a type or sending a change
        // broadcast.
        shadowOf(cancelled).receiveResult(gallery.intent, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());
        assertFalse(pref.contains("type_bg_noti"));
        assertEquals(0, broadcasts(CHANGED));
    }
}
