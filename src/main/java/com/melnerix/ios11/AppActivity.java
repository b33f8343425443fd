/*
 * Lets the user choose which installed, launchable apps appear as controls, up to eight.
 * rvAppControl shows the chosen package names read from AppPref, and rvAllOther shows the
 * remaining launchable apps, built by a background scan of installed applications. Adding from the
 * lower list stores the package and appends it to the control list, and deleting a control removes
 * it by position and returns it to the lower list. Each change sends the CHANGE_APP_TOOL_LISTENER
 * broadcast, so receivers can reload the controls.
 */
package com.melnerix.ios11;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnerix.ios11.adapter.AppAdapter;
import com.melnerix.ios11.adapter.AppControlsAdapter;
import com.melnerix.ios11.model.AppModel;
import com.melnerix.ios11.util.AppPref;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.animators.FadeInAnimator;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class AppActivity extends AppCompatActivity {

    private RecyclerView rvAppControl, rvAllOther;
    private TextView txtNoApp;
    private PackageManager packageManager;
    /**
     * Package names of the current controls, read once in onCreate; it is the list handed to the
     * controls adapter, and both the eight-item cap and the visibility checks read its size.
     */
    private ArrayList<String> appListControls;
    private AppAdapter appAdapter;
    private AppControlsAdapter appControlsAdapter;
    private AppPref mAppPref;
    private ArrayList<AppModel> appList;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left1, R.anim.left2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app);
        packageManager = getPackageManager();
        appListControls = AppPref.getPref(this).getAppControls();
        mAppPref = AppPref.getPref(this);
        initControls();
        initDatas();
    }

    /**
     * Linear equality scan over the current controls; the scan uses it to keep packages that are
     * already controls out of the lower list.
     */
    private boolean checkAppControl(final String packageName) {
        boolean check = false;
        for (int i = 0; i< appListControls.size(); i++) {
            if(appListControls.get(i).equals(packageName)) {
                check = true;
                break;
            }
        }
        return check;
    }

    class LoadApplications extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The installed-app query and filtering run off the UI thread; the adapter is built
            // here but attached only in onPostExecute.
            appList = checkForLaunchIntent(packageManager.getInstalledApplications(PackageManager.GET_META_DATA));
            appAdapter = new AppAdapter(AppActivity.this, appList);
            // This callback runs later, when a row is tapped on the UI thread, not during the
            // scan; its boolean result reports whether the package was accepted.
            appAdapter.setOnClick(new AppAdapter.OnClick() {
                @Override
                public boolean onClickDelete(String action) {
                    boolean check = false;
                    // At eight controls nothing is stored and false is returned; below that the
                    // package goes to preferences and the controls adapter.
                    if(appListControls.size() == 8) {
                        Toast.makeText(AppActivity.this, "Max 8 applications", Toast.LENGTH_SHORT).show();
                    }else {
                        check = true;
                        mAppPref.addApp(action);
                        appControlsAdapter.add(action);
                        // Turns the control list on and the empty-state text off once there is at
                        // least one control.
                        if(appListControls.size() > 0) {
                            rvAppControl.setVisibility(View.VISIBLE);
                            txtNoApp.setVisibility(View.GONE);
                        }
                        Intent intent = new Intent("com.melnerix.ios11.CHANGE_APP_TOOL_LISTENER");
                        sendBroadcast(intent);
                    }
                    return check;
                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after the scan, so the list appears only when loading
            // finishes.
            rvAllOther.setAdapter(appAdapter);
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Void... values) {

            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }


    /**
     * Keeps only packages that have a launch intent and are not already controls, wrapping each in
     * an AppModel with false. An exception for one package is logged and that package is skipped,
     * so the rest of the list still loads.
     */
    private ArrayList<AppModel> checkForLaunchIntent(List<ApplicationInfo> list) {
        ArrayList<AppModel> appList = new ArrayList<>();
        for (ApplicationInfo info : list) {
            try {
                if (null != packageManager.getLaunchIntentForPackage(info.packageName) && !checkAppControl(info.packageName)) {
                    appList.add(new AppModel(info,false));
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        return appList;
    }

    private void initControls() {
        rvAllOther = findViewById(R.id.rv_app_other);
        txtNoApp = findViewById(R.id.txt_app);
        rvAppControl = findViewById(R.id.rv_app);
        // The view with id nestscroll must be a ScrollView, or this cast throws.
        OverScrollDecoratorHelper.setUpOverScroll((ScrollView) findViewById(R.id.nestscroll));
    }

    private void initDatas(){
        LinearLayoutManager linearLayoutManagerOther = new LinearLayoutManager(this);
        linearLayoutManagerOther.setOrientation(LinearLayoutManager.VERTICAL);
        rvAllOther.setLayoutManager(linearLayoutManagerOther);
        rvAllOther.setNestedScrollingEnabled(false);
        rvAllOther.setItemAnimator(new FadeInAnimator());

        LinearLayoutManager linearLayoutManagerControls = new LinearLayoutManager(this);
        linearLayoutManagerControls.setOrientation(LinearLayoutManager.VERTICAL);
        rvAppControl.setLayoutManager(linearLayoutManagerControls);
        rvAppControl.setNestedScrollingEnabled(false);
        rvAppControl.setItemAnimator(new FadeInAnimator());

        // The scan starts before appControlsAdapter is assigned below; its add callback touches
        // that adapter only on a later tap, by which time the assignment has run.
        new LoadApplications().execute();

        appControlsAdapter = new AppControlsAdapter(this, appListControls);
        appControlsAdapter.setOnClick(new AppControlsAdapter.OnClick() {
            @Override
            public void onClickDelete(int pos, String packageName) {
                // Removes the entry by position from preferences, then returns the package to the
                // other list. While the installed-app scan has not built that list yet, the scan
                // offers the package itself, as it is no longer a control.
                mAppPref.remove(pos);
                if(appAdapter != null) {
                    appAdapter.add(packageName);
                }
                // With no controls left, the list is hidden and the empty-state text shown again.
                if(appListControls.size() == 0) {
                    rvAppControl.setVisibility(View.INVISIBLE);
                    txtNoApp.setVisibility(View.VISIBLE);
                }
                Intent intent = new Intent("com.melnerix.ios11.CHANGE_APP_TOOL_LISTENER");
                sendBroadcast(intent);
            }
        });

        rvAppControl.setAdapter(appControlsAdapter);
        // Sets the starting visibility when controls were already saved; otherwise the layout's
        // own initial state is kept.
        if(appListControls.size() > 0) {
            rvAppControl.setVisibility(View.VISIBLE);
            txtNoApp.setVisibility(View.GONE);
        }
    }
}
