/*
 * Exercises Utility's helpers under Robolectric: density conversion, asset listing and loading,
 * resizing a drawable, resolving an image path from content and file URIs, date formatting, the
 * SIM operator name, soft-key detection, sizing a grid to its rows, hiding the keyboard and
 * showing a toast. Each check first sets the platform state the helper reads, through a shadow, a
 * content provider or a laid-out view, and then asserts the result. The nested NoDataColumn
 * provider gives an empty cursor with no _data column, which sends getImagePathFromUri to its
 * fallback.
 */
package com.melnerix.ios11.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SearchView;

import com.melnerix.ios11.MediaProvider;
import com.melnerix.ios11.TestSupport;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilityTest {

    /** A provider that, like a FileProvider, has no _data column and finds no row. */
    public static class NoDataColumn extends MediaProvider {
        /**
         * Every query gets a cursor with only _display_name and no rows, whatever the URI or
         * arguments.
         */
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            return new MatrixCursor(new String[]{"_display_name"});
        }
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void sizesAssetsAndImages() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(20f, Utility.dipToPx(context, 10), 0);
        assertEquals(20, Utility.dipToPxInt(context, 10));
        // Listed assets come back as paths prefixed with the folder name, in this order.
        assertEquals(Arrays.asList("background/bg_1.jpg", "background/bg_2.jpg", "background/bg_3.jpg",
                "background/bg_4.jpg"), Utility.getImageFromAsset(context, "background"));
        Bitmap asset = Utility.getBitmapFromAsset(context, "background/bg_1.jpg");
        assertEquals(200, asset.getWidth());
        // A missing asset gives null rather than an exception.
        assertNull(Utility.getBitmapFromAsset(context, "background/missing.jpg"));
        Bitmap small = ((BitmapDrawable) Utility.resize(new BitmapDrawable(context.getResources(), asset), context)).getBitmap();
        // Under xhdpi the resized drawable comes back 144 by 144 px from the 200 px wide asset.
        assertEquals("144x144", small.getWidth() + "x" + small.getHeight());

        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        Uri image = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath("/sdcard/a.jpg").build();
        // With MediaProvider registered under the MediaStore authority, the content URI resolves
        // to the path appended to it.
        assertEquals("/sdcard/a.jpg", Utility.getImagePathFromUri(context, image));
        // A file URI resolves to its own path.
        assertEquals("/sdcard/b.jpg", Utility.getImagePathFromUri(context, Uri.fromFile(new File("/sdcard/b.jpg"))));
        Robolectric.setupContentProvider(NoDataColumn.class, "files");
        // Under NoDataColumn the query has neither a _data column nor a row, and the result is the
        // URI's path, /images/c.jpg.
        assertEquals("/images/c.jpg", Utility.getImagePathFromUri(context, Uri.parse("content://files/images/c.jpg")));
    }

    @Test
    public void deviceAndViews() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Calendar time = Calendar.getInstance();
        time.set(2020, Calendar.JANUARY, 2, 13, 5);
        // The date is 2 January at 13:05, shown as 02/01/2020 01:05 PM: day, then month, then
        // year, with a 12-hour clock.
        assertEquals("02/01/2020 01:05 PM", Utility.getDate(time.getTimeInMillis()));
        // getGSMMobile returns the operator name set here on the TelephonyManager shadow.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName("Viettel");
        assertEquals("Viettel", Utility.getGSMMobile(activity));

        WindowManager windows = activity.getWindowManager();
        // The real and reported display heights start equal, so no soft keys are found.
        assertFalse(Utility.hasSoftKeys(activity, windows));
        // A real height 48 px larger than the reported one makes hasSoftKeys true.
        shadowOf(windows.getDefaultDisplay()).setRealHeight(activity.getResources().getDisplayMetrics().heightPixels + 48);
        assertTrue(Utility.hasSoftKeys(activity, windows));

        LinearLayout root = new LinearLayout(activity);
        GridView grid = new GridView(activity);
        grid.setVerticalSpacing(4);
        grid.setNumColumns(3);
        // Seven cells of 50 px in three columns make three rows.
        grid.setAdapter(new ArrayAdapter<Integer>(activity, 0, Arrays.asList(1, 2, 3, 4, 5, 6, 7)) {
            public View getView(int position, View old, ViewGroup parent) {
                View cell = new View(getContext());
                cell.setMinimumHeight(50);
                return cell;
            }
        });
        SearchView search = new SearchView(activity);
        root.addView(grid);
        root.addView(search);
        activity.setContentView(root);
        TestSupport.idle(0);
        // Called after layout with 3 as the column count; the expected height counts the 4 px
        // spacing once per row, three times, not only between rows.
        Utility.setGridViewHeightBasedOnChildren(grid, 3);
        assertEquals(3 * 50 + 3 * 4, grid.getLayoutParams().height);

        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is shown first, so the assertion proves that hideKeyboard hid it.
        keyboard.showSoftInput(search, 0);
        Utility.hideKeyboard(activity, search);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        Utility.showToast(activity, "Saved");
        // Reads the most recent toast, so this holds only if showToast made one with this text.
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }
}
