/*
 * Launches the device camera so that it writes the photo to a URI from createImageUri, using
 * request code 200, which TempActivity routes to cropping.
 */
package com.melnerix.ios11.view.CropPickImage;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

public class CameraPickerManager extends PickerManager{
    public CameraPickerManager(Activity activity) {
        super(activity);
    }

    @Override
    protected void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        imageUri = createImageUri();
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // The URI is kept in imageUri before launch because the capture result may carry no data
        // of its own.
        activity.startActivityForResult(takePictureIntent, 200);
    }
}
