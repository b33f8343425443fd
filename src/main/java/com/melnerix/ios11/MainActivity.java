package com.melnerix.ios11;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.melnerix.ios11.service.ControlService;

/**
 * Starts the control centre and leads to the app-shortcuts, background and introduction screens.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.txt_control).setOnClickListener(this);
        findViewById(R.id.txt_app_tool).setOnClickListener(this);
        findViewById(R.id.txt_background).setOnClickListener(this);
        findViewById(R.id.txt_introduction).setOnClickListener(this);
        startControl();
    }

    /**
     * The service adds a system overlay and writes system settings, so each grant that is off is
     * asked for first; the service starts once both are on.
     */
    private void startControl() {
        Uri uri = Uri.parse("package:" + getPackageName());
        if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this)) {
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri));
        } else if (Build.VERSION.SDK_INT >= 23 && !Settings.System.canWrite(this)) {
            startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, uri));
        } else {
            startService(new Intent(this, ControlService.class));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_control:
                startControl();
                return;
            case R.id.txt_app_tool:
                startActivity(new Intent(this, AppActivity.class));
                break;
            case R.id.txt_background:
                startActivity(new Intent(this, BackgroundActivity.class));
                break;
            case R.id.txt_introduction:
                // With an action, the introduction just closes at its end.
                startActivity(new Intent(Intent.ACTION_VIEW, null, this, IntroductionActivity.class));
                break;
        }
        overridePendingTransition(R.anim.right1, R.anim.right2);
    }
}
