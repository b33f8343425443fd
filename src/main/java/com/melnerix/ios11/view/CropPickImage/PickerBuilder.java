/*
 * Creates a PickerManager and fills in its options through chained setters. It then stores the
 * manager in GlobalHolder and opens TempActivity, which runs the pick. Every setter writes
 * straight into the same manager object and returns this, so calls can be chained.
 */
package com.melnerix.ios11.view.CropPickImage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Sets up a pick from the gallery (0) or the camera (1) and starts it in TempActivity.
 */
public class PickerBuilder {
    private final Activity activity;
    private final PickerManager pickerManager;

    public PickerBuilder(Activity activity, int type) {
        this.activity = activity;
        // Only 0 selects the gallery manager; any other type, not just 1, selects the camera one.
        pickerManager = type == 0 ? new ImagePickerManager(activity) : new CameraPickerManager(activity);
    }

    public PickerBuilder setOnImageReceivedListener(onImageReceivedListener listener) {
        pickerManager.imageReceivedListener = listener;
        return this;
    }

    public PickerBuilder setOnPermissionRefusedListener(onPermissionRefusedListener listener) {
        pickerManager.permissionRefusedListener = listener;
        return this;
    }

    public PickerBuilder setImageName(String imageName) {
        pickerManager.imageName = imageName;
        return this;
    }

    public PickerBuilder setImageFolderName(String folderName) {
        pickerManager.folderName = folderName;
        return this;
    }

    public PickerBuilder setCropScreenColor(int color) {
        pickerManager.cropScreenColor = color;
        return this;
    }

    public PickerBuilder withTimeStamp(boolean withTimeStamp) {
        pickerManager.withTimeStamp = withTimeStamp;
        return this;
    }

    public void start() {
        // The holder is filled before the activity starts, so the manager is already in place when
        // TempActivity looks for it.
        GlobalHolder.getInstance().setPickerManager(pickerManager);
        activity.startActivity(new Intent(activity, TempActivity.class));
    }

    /**
     * Receives the Uri of the cropped image file.
     */
    public interface onImageReceivedListener {
        void onImageReceived(Uri imageUri);
    }

    public interface onPermissionRefusedListener {
        void onPermissionRefused();
    }
}
