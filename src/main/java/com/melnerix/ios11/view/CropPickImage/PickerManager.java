package com.melnerix.ios11.view.CropPickImage;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.yalantis.ucrop.UCrop;

import java.io.File;

/**
 * Picks an image for TempActivity, crops it with uCrop (request code 69) and hands the cropped
 * file to the listener. Subclasses open the source with request code 200.
 */
public abstract class PickerManager {
    protected Activity activity;
    protected Uri imageUri;
    PickerBuilder.onImageReceivedListener imageReceivedListener;
    PickerBuilder.onPermissionRefusedListener permissionRefusedListener;
    String imageName = "image";
    String folderName = "";
    int cropScreenColor;
    boolean withTimeStamp = true;

    public PickerManager(Activity activity) {
        this.activity = activity;
    }

    protected abstract void openCamera();

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setUri(Uri uri) {
        imageUri = uri;
    }

    /**
     * Opens the source once storage may be written, else asks for it (request code 201).
     */
    public void pickPhotoWithPermission() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 201);
        }
    }

    public void handlePermissionResult(int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            if (permissionRefusedListener != null) {
                permissionRefusedListener.onPermissionRefused();
            }
            activity.finish();
        }
    }

    /**
     * The file for the image in the chosen folder; without the time stamp the same name gives
     * the same Uri again.
     */
    public Uri createImageUri() {
        return Uri.fromFile(imageFile(""));
    }

    public void startCropActivity() {
        UCrop.Options options = new UCrop.Options();
        options.setToolbarColor(cropScreenColor);
        options.setStatusBarColor(cropScreenColor);
        options.setActiveWidgetColor(cropScreenColor);
        UCrop.of(imageUri, Uri.fromFile(imageFile("_crop"))).withOptions(options).start(activity);
    }

    public void handleCropResult(Intent data) {
        Uri croppedUri = UCrop.getOutput(data);
        if (croppedUri != null && imageReceivedListener != null) {
            imageReceivedListener.onImageReceived(croppedUri);
        }
        activity.finish();
    }

    private File imageFile(String suffix) {
        File folder = new File(Environment.getExternalStorageDirectory(), folderName);
        folder.mkdirs();
        String stamp = withTimeStamp ? "_" + System.currentTimeMillis() : "";
        return new File(folder, imageName + stamp + suffix + ".jpg");
    }
}
