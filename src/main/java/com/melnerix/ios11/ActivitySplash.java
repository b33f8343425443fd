/*
 * Shows the splash layout, then after a fixed delay sends the user to either the introduction
 * pager or the main screen, chosen by a stored first-launch flag. It then finishes itself, so Back
 * from the next screen does not return here.
 */
package com.melnerix.ios11;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.melnerix.ios11.util.AppPref;

public class ActivitySplash extends AppCompatActivity {
    /**
     * Duration of wait
     **/
    private final int SPLASH_DISPLAY_LENGTH = 2000;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /*
            Splash Screen Holding..2 secs
        */
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag defaults to true, so a fresh install with no stored value sees the
                // introduction; IntroductionActivity writes it false once its Next button is used
                // on that path.
                if(AppPref.getPref(ActivitySplash.this).getBoolean("first_log", true)) {
                    Intent i = new Intent(ActivitySplash.this, IntroductionActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.right1, R.anim.right2);
                }else {
                    Intent i = new Intent(ActivitySplash.this, MainActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.right1, R.anim.right2);
                }
                // close this activity
                finish();
            }
        }, SPLASH_DISPLAY_LENGTH);


    }
}
