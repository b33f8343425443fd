/*
 * Runs a pick-and-crop flow through a PickerManager taken from GlobalHolder. onCreate gives the
 * manager this activity and starts the permission-checked pick. Permission code 201 and activity
 * results come back here and are passed to the manager. A camera result (code 200) sets the URI
 * and starts cropping, and a UCrop result is handed to handleCropResult. A cancel, any other
 * failed result, or any other permission request code closes the activity.
 */
package com.melnerix.ios11.view.CropPickImage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.melnerix.ios11.R;
import com.yalantis.ucrop.UCrop;

public class TempActivity extends AppCompatActivity {

    PickerManager pickerManager;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

        // Any result other than RESULT_OK, including a cancel, finishes the activity before the
        // request code is looked at.
        if (resultCode != Activity.RESULT_OK) {
            finish();
            return;
        }

        switch (requestCode) {
            case 200:
                // When the camera returns no Intent, as can happen with EXTRA_OUTPUT, the URI
                // comes from createImageUri instead.
                Uri uri = result != null ? result.getData() : pickerManager.createImageUri();
                pickerManager.setUri(uri);
                pickerManager.startCropActivity();
                overridePendingTransition(R.anim.right1, R.anim.right2);
                break;
            // crop result
            case UCrop.REQUEST_CROP:
                if (result != null) {
                    pickerManager.handleCropResult(result);
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left1, R.anim.left2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pickerManager = GlobalHolder.getInstance().getPickerManager();
        // The activity is set before the pick starts, so the manager's startActivityForResult
        // calls report back to this activity.
        pickerManager.setActivity(this);
        pickerManager.pickPhotoWithPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only code 201 is passed to the manager, and any other code ends the flow.
        if (requestCode == 201) {
            pickerManager.handlePermissionResult(grantResults);
        } else {
            finish();
        }
    }
}
