package com.melnerix.ios11.view.CropPickImage;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

public class ImagePickerManager extends PickerManager {
    public ImagePickerManager(Activity activity) {
        super(activity);
    }

    @Override
    protected void openCamera() {
        // Request code 200 is the one TempActivity handles; the gallery's result carries the Uri.
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setType("image/*");
        activity.startActivityForResult(pickIntent, 200);
    }
}
