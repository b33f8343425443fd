/*
 * Lets the user set a background image, either from bundled asset images shown in a grid or from a
 * gallery pick or camera shot handled by PickerBuilder. A grid pick stores type 1 in the
 * type_bg_noti int and the asset file name in bg_default. A picked or captured image stores type 2
 * and its URI string in bg_gallery. Every choice ends with the BACKGROUND_LISTENER broadcast.
 */
package com.melnerix.ios11;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.melnerix.ios11.adapter.BackgroundAdapter;
import com.melnerix.ios11.util.AppPref;
import com.melnerix.ios11.view.CropPickImage.PickerBuilder;

import java.io.File;
import java.io.IOException;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class BackgroundActivity extends AppCompatActivity{

    private GridView gvBackground;
    private String[] bgList;
    private BackgroundAdapter bgAdapter;
    private AppPref mAppPref;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left1, R.anim.left2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_background);
        mAppPref = AppPref.getPref(this);
        initControls();
    }

    private void initControls() {
        gvBackground = findViewById(R.id.gr_background);
        // AssetManager.list returns bare file names from the background folder, so bg_default
        // holds a name relative to that folder, not a full path.
        bgList = getListImage("background");
        bgAdapter = new BackgroundAdapter(this, bgList);
        gvBackground.setAdapter(bgAdapter);
        gvBackground.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // Marks the tapped cell as the selected one in the grid.
                bgAdapter.setPositionCheck(pos);
                mAppPref.putInt("type_bg_noti", 1);
                mAppPref.putString("bg_default", bgList[pos]);
                sendImageBackground();
            }
        });

        OverScrollDecoratorHelper.setUpOverScroll(gvBackground);

        findViewById(R.id.layout_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 0: pick from gallery
                new PickerBuilder(BackgroundActivity.this, 0)
                        .setOnImageReceivedListener(new PickerBuilder.onImageReceivedListener() {

                            @Override
                            public void onImageReceived(Uri uri) {
                                // Type 2 points readers at bg_gallery instead of bg_default; the
                                // asset name stored earlier is left in place.
                                mAppPref.putInt("type_bg_noti", 2);
                                mAppPref.putString("bg_gallery", uri.toString());
                                sendImageBackground();
                                // Asks the media scanner to index the saved image so it shows in
                                // the device gallery; it uses the URI's path, so it only locates a
                                // file for file-path URIs.
                                refreshGallery(uri.getPath());
                                Toast.makeText(BackgroundActivity.this, "Set up successful", Toast.LENGTH_SHORT).show();
                            }
                        }).setImageName("BG_" + System.currentTimeMillis())
                        .setImageFolderName(getPackageName())
                        .setCropScreenColor(Color.CYAN)
                        .setOnPermissionRefusedListener(new PickerBuilder.onPermissionRefusedListener() {
                            @Override
                            public void onPermissionRefused() {

                            }
                        })
                        .start();
            }
        });

        findViewById(R.id.layout_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 1: take with camera
                new PickerBuilder(BackgroundActivity.this, 1)
                        .setOnImageReceivedListener(new PickerBuilder.onImageReceivedListener() {

                            @Override
                            public void onImageReceived(Uri uri) {
                                mAppPref.putInt("type_bg_noti", 2);
                                mAppPref.putString("bg_gallery", uri.toString());
                                sendImageBackground();
                                refreshGallery(uri.getPath());
                                Toast.makeText(BackgroundActivity.this, "Set up successful", Toast.LENGTH_SHORT).show();
                            }
                        }).setImageName("BG_" + System.currentTimeMillis())
                        .setImageFolderName(getPackageName())
                        .withTimeStamp(false)
                        .setCropScreenColor(Color.CYAN)
                        .start();
            }
        });
    }

    /**
     * Returns an empty array if listing the folder throws, so the grid shows no images instead of
     * failing.
     */
    public String[] getListImage(String path) {
        String[] list = new String[]{};
        AssetManager assetManager = getAssets();
        try {
            list = assetManager.list(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Broadcasts a media-scan request for the file at this path.
     */
    private void refreshGallery(String path) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(path);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }

    private void sendImageBackground() {
        // The intent carries no data; the choice is only what was just written to AppPref.
        sendBroadcast(new Intent("com.melnerix.ios11.BACKGROUND_LISTENER"));

    }
}
