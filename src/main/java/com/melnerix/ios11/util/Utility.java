package com.melnerix.ios11.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore.Images;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.SearchView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Hỗ trợ một số việc như đo kích thước
 */
public class Utility {
    /**
     * Updated by hasSoftKeys to the real display height minus the usable height.
     */
    private static int sSoftKeyHeight;
    /**
     * Pattern "0" prints whole numbers with no padding or decimals, e.g. 5 becomes "5".
     */
    public static DecimalFormat formatter = new DecimalFormat("0");

    /**
     * đổi từ đon vị dip sang pixcel
     *
     * @param context
     * @param dipAmount : Giá trị dip
     * @return : trả về giá trị pixcel
     */
    public static float dipToPx(Context context, float dipAmount) {

        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dipAmount,
                context.getResources().getDisplayMetrics());
    }

    /**
     * đọc thư viện ảnh và trả về đường dẫn Ảnh nền
     *
     * @return danh sách các ảnh nền
     */
    public static List<String> getBG() {

        List<String> data = new ArrayList<>();
        // Builds 22 asset paths, "background_blur/bg_blur_1.jpg" through
        // "background_blur/bg_blur_22.jpg".
        int i = 0;
        while (i < 22) {
            data.add("background_blur/bg_blur_" + formatter.format(i + 1) + ".jpg");
            i++;
        }
        return data;
    }

    /**
     * đọc  ảnh trong folder Assets
     *
     * @param context
     * @param fileName tên file ảnh
     * @return Bitmap
     */
    public static Bitmap getBitmapFromAsset(Context context, String fileName) {
        // Returns null if the asset cannot be opened or decoded.
        Bitmap bitmap = null;
        try {
            InputStream stream = context.getAssets().open(fileName);
            bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
        } catch (IOException e) {
        }
        return bitmap;
    }

    /**
     * @return String
     */
    public static String getDate(long time) {

        // "hh" is a 12-hour clock, with "a" giving AM or PM, e.g. 13:05 prints as "01:05 PM". The
        // default locale and time zone are used.
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return df.format(calendar.getTime());

    }

    public static String getGSMMobile(Context context) {

        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getSimOperatorName();
    }

    /**
     * đọc file hình trong folder assets => phục vụ cho Theme ảnh
     *
     * @param context
     * @param path    : đường dẫn folder hình
     * @return : danh sách file hình trong folder
     */
    public static ArrayList<String> getImageFromAsset(Context context, String path) {
        ArrayList<String> listFile = new ArrayList<>();
        // If listing fails the array stays empty, and an empty list is returned.
        String[] arrayName = new String[0];
        try {
            arrayName = context.getAssets().list(path);
        } catch (IOException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < arrayName.length; i++) {
            // Entries are prefixed with the folder, e.g. path "theme" and "a.png" give
            // "theme/a.png".
            listFile.add(path + "/" + arrayName[i]);
        }
        return listFile;
    }

    /**
     * Lấy đường dẫn hình ảnh vừa chọn
     *
     * @param context
     * @param uri     : đường dẫn ảnh
     * @return
     */
    public static String getImagePathFromUri(Context context, Uri uri) {
        String path;
        String[] projection = {Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        // With no cursor from the resolver, the URI's own path is used.
        if (cursor == null) {
            path = uri.getPath();
        } else {
            // With no row or no data column, the URI's own path is used as well.
            int column = cursor.getColumnIndex(projection[0]);
            path = cursor.moveToFirst() && column != -1 ? cursor.getString(column) : uri.getPath();
            cursor.close();
        }
        return path;
    }

    /**
     * getRealMetrics needs API 17.
     */
    @TargetApi(17)
    public static boolean hasSoftKeys(Context context, WindowManager windowManager) {
        boolean hasKeys = false;
        Display d = windowManager.getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        d.getRealMetrics(realDisplayMetrics);
        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);
        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;
        sSoftKeyHeight = realHeight - displayHeight;
        // True when the usable display is smaller than the real one in either dimension.
        if (realWidth - displayWidth > 0 || realHeight - displayHeight > 0) {
            hasKeys = true;
        }
        return hasKeys;
    }

    /**
     * coi giá trị truyền vào là dip và đổi sang pixcel, trả về số nguyên
     *
     * @param context
     * @param dipAmount : Giá trị cần đổi
     * @return : trả về giá trị pixcel
     */
    public static int dipToPxInt(Context context, int dipAmount) {

        // The input is treated as dip and the result is truncated to whole pixels, e.g. 10 at
        // density 2.0 gives 20.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dipAmount,
                context.getResources().getDisplayMetrics());
    }

    public static Drawable resize(Drawable image, Context context) {

        // image must be a BitmapDrawable. Scales to 144x144 without filtering and ignores the
        // aspect ratio.
        Bitmap bitmap = ((BitmapDrawable) image).getBitmap();
        bitmap = Bitmap.createScaledBitmap(bitmap, 144, 144, false);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * set kích thước height của menuapp cho phù hợp vs width
     *
     * @param mGridView
     */
    public static void setGridViewHeightBasedOnChildren(GridView mGridView, int numColumns) {
        ListAdapter mAdapter = mGridView.getAdapter();
        if (mAdapter != null) {
            int totalHeight = 0;
            View listItem = null;
            int width = View.MeasureSpec.makeMeasureSpec(mGridView.getWidth(), View.MeasureSpec.UNSPECIFIED);
            int i = 0;
            // Row count rounds up, e.g. 7 items in 3 columns gives 3 rows. numColumns must not be
            // 0.
            int count = mAdapter.getCount() / numColumns;

            if (mAdapter.getCount() % numColumns > 0) {
                count++;
            }
            while (i < count) {
                // Measures the first count adapter items as the row heights. The previous item
                // view is passed back for reuse.
                listItem = mAdapter.getView(i, listItem, mGridView);
                if (i == 0) {
                    listItem.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                listItem.measure(width, View.MeasureSpec.UNSPECIFIED);
                totalHeight += listItem.getMeasuredHeight();
                i++;
            }
            ViewGroup.LayoutParams params = mGridView.getLayoutParams();
            // Total height is the sum of the row heights plus one spacing per row.
            params.height = count * mGridView.getVerticalSpacing() + totalHeight;
            mGridView.setLayoutParams(params);
            mGridView.requestLayout();
        }
    }

    /**
     * Hides the soft keyboard for the search view's window.
     */
    public static void hideKeyboard(Context context, SearchView searchView) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchView.getWindowToken(), 0);
    }

    /**
     * show toast
     * @param context
     */
    public static void showToast(Context context,String name)
    {
        Toast.makeText(context,name,Toast.LENGTH_SHORT).show();
    }

}
