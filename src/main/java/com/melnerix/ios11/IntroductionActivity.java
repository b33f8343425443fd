/*
 * Shows a three-page introduction pager with a dot indicator, where the Next button appears only
 * on the last page. Opened from the splash, whose intent has no action, Next opens the main
 * screen, clears the first-launch flag and closes the pager. Opened with an intent action, Next
 * just closes it and plays the backward transition.
 */
package com.melnerix.ios11;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.melnerix.ios11.fragment.IntroductionFragment;
import com.melnerix.ios11.util.AppPref;

import me.relex.circleindicator.CircleIndicator;

/**
 * Activity show.Introduction Application
 */
public class IntroductionActivity extends AppCompatActivity {

    private TextView txtNext;
    private ViewPager vpIntro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction);
        txtNext = findViewById(R.id.txt_next);
        vpIntro = findViewById(R.id.vp_intro);
        // Starts hidden because the pager opens on page 0.
        txtNext.setVisibility(View.GONE);
        vpIntro.setAdapter(new SamplePagerAdapter(getSupportFragmentManager()));

        CircleIndicator indicator = findViewById(R.id.indicator);
        indicator.setViewPager(vpIntro);
        vpIntro.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Index 2 is the last page, matching getCount of 3; changing the page count means
                // changing this check too.
                if (position == 2) {
                    txtNext.setVisibility(View.VISIBLE);
                } else {
                    txtNext.setVisibility(View.GONE);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        txtNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The splash starts this activity with an explicit class and no action, so that
                // launch takes the else branch.
                if (getIntent().getAction() != null) {
                    finish();
                    overridePendingTransition(R.anim.left1, R.anim.left2);
                } else {
                    startActivity(new Intent(IntroductionActivity.this, MainActivity.class));
                    overridePendingTransition(R.anim.right1, R.anim.right2);
                    // Writing false here makes the splash route straight to MainActivity on later
                    // launches.
                    AppPref.getPref(IntroductionActivity.this).putBoolean("first_log", false);
                    finish();

                }
            }
        });
    }

    public class SamplePagerAdapter extends FragmentPagerAdapter {
        /**
         * Holds the most recently created page; getItem overwrites it on each call.
         */
        Fragment fragment;

        public SamplePagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public int getCount() {
            // Three pages, indexes 0 to 2, matching the last-page check in onPageSelected.
            return 3;
        }

        @Override
        public Fragment getItem(int pos) {

            // Every position gets a new IntroductionFragment whose "STT" argument equals the
            // position, for example 1 for the middle page; any other index would return the
            // previous fragment, but getCount keeps the pager within 0 to 2.
            if (pos == 0) {
                fragment = new IntroductionFragment();
                Bundle b = new Bundle();
                b.putInt("STT", 0);
                fragment.setArguments(b);

            } else if (pos == 1) {
                fragment = new IntroductionFragment();
                Bundle b = new Bundle();
                b.putInt("STT", 1);
                fragment.setArguments(b);

            } else if (pos == 2) {
                fragment = new IntroductionFragment();
                Bundle b = new Bundle();
                b.putInt("STT", 2);
                fragment.setArguments(b);

            }
            return fragment;
        }
    }

}
