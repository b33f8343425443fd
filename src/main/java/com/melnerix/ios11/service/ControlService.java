/*
 * Runs a control-center panel as a system overlay window docked to the bottom of the screen, with
 * a second one-pixel overlay that decides whether the panel may be shown. onCreate loads
 * preferences, then initControls finds the views and adds both windows, initEvents and initTouchs
 * attach listeners, and initDatas builds the adapters, animations, broadcast receivers and the
 * music-player listener. The tiles toggle Wi-Fi, Bluetooth, rotation lock, ringer mode, brightness
 * mode and the torch, or launch settings screens, a calculator, the alarm clock or the camera, and
 * receivers redraw the tile icons when the system reports a change. Dragging the sliding panel
 * grows the window to full height and blurs the wallpaper in the background, and collapsing it
 * shrinks the window back to half the shadow height. When the service is destroyed or memory runs
 * low, releaseView removes the panel and sets an alarm that starts the service again one second
 * later.
 */
package com.melnerix.ios11.service;

import static com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.COLLAPSED;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.WallpaperManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melnerix.ios11.App;
import com.melnerix.ios11.R;
import com.melnerix.ios11.adapter.AppControlToolAdapter;
import com.melnerix.ios11.adapter.MusicAdapter;
import com.melnerix.ios11.manager.SongManager;
import com.melnerix.ios11.model.Song;
import com.melnerix.ios11.util.AppPref;
import com.melnerix.ios11.util.BlurImage;
import com.melnerix.ios11.util.Convert;
import com.melnerix.ios11.util.MusicPlayer;
import com.melnerix.ios11.util.VibratorMethor;
import com.melnerix.ios11.view.SeeBarCustom;
import com.melnerix.ios11.view.SeeBarCustomBrightness;
import com.melnerix.ios11.view.SeeBarCustomVolume;
import com.melnerix.ios11.view.TextViewCustomMedium;
import com.melnerix.ios11.view.TextViewCustomRegular;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Service that owns the overlay panel and acts as the shared click and touch listener for most
 * tiles. onClick and onTouch each switch on the view id to pick the action or the press animation.
 */
@SuppressLint("ClickableViewAccessibility") public class ControlService extends Service
        implements OnClickListener, OnTouchListener {
    /**
     * Static, so it outlives a single service instance. It is held open while the torch is lit,
     * and is set back to null when the torch is turned off, before the camera app is launched, and
     * in onDestroy.
     */
    private static Camera camera;
    /**
     * Filled by getCamera; startFlashLight reads fresh parameters from the camera itself instead
     * of this field.
     */
    static Camera.Parameters cameraParameters;
    /**
     * Delay in milliseconds between a long press and the vibration plus circular reveal that opens
     * a detail layer.
     */
    private static final int THREED_TOUCH = 200;

    /**
     * view is the inflated panel added as an overlay window; overlay is the one-pixel probe window
     * added by addProbeView.
     */
    private View view, overlay;
    private WindowManager windowManager;
    /**
     * Layout params of the panel window. Its height moves between height / 2 when collapsed,
     * MATCH_PARENT while dragging, and 0 when StatusReceiver gets "OPEN".
     */
    private LayoutParams params;
    private LinearLayout layoutMusic, layoutAuto, layoutShadow;
    private RelativeLayout layoutTool, layoutRotate, layoutAll;
    private AirPlaneReceiver airPlaneReceiver;
    private WifiReciver wifiReciver;
    private BluetoothReceiver bluetoothReceiver;
    private RingerReceiver ringerReceiver;
    private ImageView imageAir, imageData, imageBluetooth, imageWifi,
            imageRotate, imageBgRotate, imageVolume, imageAuto, imageFlash,
            imageCal, imageTime, imageCamera, imageBg, imageBg1,
            imagePre, imagePlay, imageNext, imageSetting,
            imagePreDetail, imagePlayDetail, imageNextDetail;
    private SeeBarCustomBrightness seeBarCustomBrightness;
    private SeeBarCustom seeBarCustomBrightnessDetail, seeBarCustomVolumeDetail;
    private SeeBarCustomVolume seeBarCustomVolume;
    private SeekBar sbMusic, sbVolume;
    private SlidingUpPanelLayout slidingUpPanelLayout;
    private MusicPlayer musicPlayer;
    private TextView txtSingerDetail, txtNameSongDetail;
    private AudioManager audioManager;
    private LinearLayout.LayoutParams paramsLayout;
    /**
     * newRing is the ringer mode last requested by the volume tile and lastRing the mode the icon
     * last showed; RingerReceiver compares the two. maxvolume is the music stream's maximum, used
     * to turn percentages into stream steps. height is the shadow layout's height from the layout
     * file and is the base for every window height.
     */
    private int newRing, lastRing, maxvolume, height;
    /**
     * isMoveBri is true while the main brightness bar is being dragged, so the detail bar does not
     * write the setting at the same time. isAnimation is true while the player and playlist
     * cross-fade, which blocks the toggle button. isShowPlayList records which of the two is
     * showing.
     */
    private boolean isFlashOn, isMoveBri, isAnimation, isShowPlayList;
    private Handler handler;
    private TextView txtRunTime, txtDuration;
    private Animation animBig, animSmall, animAlphaPlay, animAlphaList;
    private ListView lvMusic;
    private LinearLayout layoutPlay;
    private GridView grAppTool;
    private AppControlToolAdapter appAdapter;
    private TextViewCustomMedium txtAuto;
    private TextViewCustomRegular txtSinger, txtNameSong;
    private StatusReceiver statusReceiver;
    private AppToolReceiver appToolReceiver;
    private PackageManager pm;
    /**
     * Each map holds the "appName" label and the "packageName" of an installed package whose name
     * contains "calcul"; the calculator tile launches the entry at index 0.
     */
    private ArrayList<HashMap<String, Object>> calculatorApps;
    private View layoutReveal;
    /**
     * Last touch point inside layoutMusic, recorded by onTouch and used as the reveal origin when
     * that tile is long-pressed.
     */
    private float x, y;
    /**
     * Origin saved by openReveal so that closeReveal shrinks the circle back into the same point.
     */
    private float xOpen, yOpen;
    private AppPref mAppPref;

    /**
     * Length of the view's diagonal, which is the radius a circle centred on a corner needs to
     * cover the whole view. Example: 300 by 400 gives sqrt(90000 + 160000) = 500.
     */
    static float getDiagonal(int w, int h) {
        return (float) Math.sqrt(Math.pow(w, 2) + Math.pow(h, 2));
    }

    /**
     * Starts the activity for an action from a non-activity context, which is why
     * FLAG_ACTIVITY_NEW_TASK is set. Any exception, such as no activity handling the action, is
     * swallowed, so the tap then does nothing.
     */
    protected static void startActivityByAction(Context context, String action) {
        try {
            Intent intent = new Intent(action);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Adds a one-pixel-wide, full-height, non-focusable window at the top-left corner. Its global
     * layout callback reads the on-screen Y the system gave it: a nonzero Y shows the sliding
     * panel, and a Y of zero collapses and hides it.
     */
    private void addProbeView() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                1, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        overlay = new View(this);

        params.gravity = Gravity.START | Gravity.TOP;

        overlay.setLayoutParams(params);
        overlay.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (getOffsetY(overlay) != 0) {
                            slidingUpPanelLayout.setVisibility(View.VISIBLE);
                        } else {
                            // Collapses the panel before hiding it, so it comes back collapsed the
                            // next time the probe reports a nonzero offset.
                            if (slidingUpPanelLayout.getPanelState() != COLLAPSED)
                                slidingUpPanelLayout
                                        .setPanelState(COLLAPSED);
                            slidingUpPanelLayout.setVisibility(View.GONE);
                        }
                    }
                });
        // Needs windowManager to be set already; initControls assigns it before calling this
        // method.
        windowManager.addView(overlay, params);
    }

    /**
     * The five anim methods share one pattern: ACTION_DOWN scales the pressed tile up, and
     * ACTION_UP scales it back and clears any animation left on the other four tiles. Other
     * actions, such as MOVE, change nothing. This one serves the brightness-mode tile.
     */
    private void animAuto(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            layoutAuto.startAnimation(animBig);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            layoutAuto.startAnimation(animSmall);

            layoutTool.clearAnimation();
            layoutMusic.clearAnimation();
            layoutRotate.clearAnimation();
            imageVolume.clearAnimation();
        }

    }

    /**
     * Press animation for the music tile, used both by the tile and by its previous, play and next
     * buttons.
     */
    private void animMusic(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            layoutMusic.startAnimation(animBig);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            layoutMusic.startAnimation(animSmall);

            layoutTool.clearAnimation();
            layoutRotate.clearAnimation();
            layoutAuto.clearAnimation();
            imageVolume.clearAnimation();
        }

    }

    /**
     * Press animation for the rotation-lock tile.
     */
    private void animRotate(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            layoutRotate.startAnimation(animBig);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            layoutRotate.startAnimation(animSmall);

            layoutTool.clearAnimation();
            layoutMusic.clearAnimation();
            layoutAuto.clearAnimation();
            imageVolume.clearAnimation();
        }

    }

    /**
     * Press animation for the connectivity block; the airplane, data, Wi-Fi and Bluetooth icons
     * and the block itself all route here.
     */
    private void animTool(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            layoutTool.startAnimation(animBig);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            layoutTool.startAnimation(animSmall);

            layoutMusic.clearAnimation();
            layoutRotate.clearAnimation();
            layoutAuto.clearAnimation();
            imageVolume.clearAnimation();
        }

    }

    /**
     * Press animation for the ringer-mode tile.
     */
    private void animVolume(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            imageVolume.startAnimation(animBig);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            imageVolume.startAnimation(animSmall);

            layoutAuto.clearAnimation();
            layoutTool.clearAnimation();
            layoutMusic.clearAnimation();
            layoutRotate.clearAnimation();

        }

    }

    /**
     * Shrinks the reveal circle from the full diagonal down to 0 around the saved origin over 800
     * ms. At the end the layer is made INVISIBLE, so it stops drawing and taking taps.
     */
    private void closeReveal() {
        float finalRadius = getDiagonal(layoutReveal.getWidth(), layoutReveal.getHeight());
        SupportAnimator animator = ViewAnimationUtils.createCircularReveal(
                layoutReveal, (int) xOpen, (int) yOpen, finalRadius, 0);
        animator.addListener(new SupportAnimator.AnimatorListener() {

            @Override
            public void onAnimationStart() {
            }

            @Override
            public void onAnimationRepeat() {
            }

            @Override
            public void onAnimationEnd() {
                layoutReveal.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel() {
            }
        });
        animator.setDuration(800);
        animator.start();
    }

    /**
     * Removes the panel window at once, then schedules this service to start again. Removal errors
     * are ignored, which covers a panel that has already been removed, as onDestroy does right
     * before calling this method.
     */
    private void releaseView() {
        try {
            windowManager.removeViewImmediate(view);
        } catch (Throwable e) {
        }
        // The explicit class and package make the restart intent reach only this service.
        Intent restart = new Intent(getApplicationContext(), this.getClass());
        restart.setPackage(getPackageName());
        AlarmManager alarmManager = (AlarmManager) getApplicationContext()
                .getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME counts from boot and does not wake the device. Example: called at
        // elapsedRealtime 50000 ms, the service is started at 51000 ms. The one-shot PendingIntent
        // with request code 1 can be used once.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 1000,
                PendingIntent.getService(getApplicationContext(), 1, restart,
                        PendingIntent.FLAG_ONE_SHOT));
    }

    /**
     * Must run before the other init methods: it finds every view they use, sets windowManager and
     * adds both windows. It needs audioManager for the initial volume percentages.
     */
    private void initControls() {
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        maxvolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        view = LayoutInflater.from(getBaseContext()).inflate(
                R.layout.layout_control_main, null);
        grAppTool = view.findViewById(R.id.gridView1);
        layoutPlay = view.findViewById(R.id.layout_play_music);
        imageSetting = view.findViewById(R.id.image_setting);
        lvMusic = view.findViewById(R.id.lv_music);
        layoutAll = view.findViewById(R.id.layout_control_all);
        layoutShadow = view.findViewById(R.id.layout_shadow);
        // Keeps the shadow layout's params so onPanelSlide can resize them; height is read once as
        // the full shadow height.
        paramsLayout = (LinearLayout.LayoutParams) layoutShadow
                .getLayoutParams();
        height = paramsLayout.height;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        params = new LayoutParams();
        params.width = LayoutParams.MATCH_PARENT;
        // The collapsed window is half the shadow height. Example: a 400 px shadow gives a 200 px
        // window.
        params.height = height / 2;
        params.type = LayoutParams.TYPE_SYSTEM_ERROR;
        // NOT_FOCUSABLE plus NOT_TOUCH_MODAL let touches outside the window reach whatever lies
        // behind it, while touches inside go to the panel.
        params.flags = LayoutParams.FLAG_TURN_SCREEN_ON
                | LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | LayoutParams.FLAG_NOT_TOUCH_MODAL
                | LayoutParams.FLAG_NOT_FOCUSABLE;
        params.softInputMode = LayoutParams.SOFT_INPUT_MASK_ADJUST
                | LayoutParams.SOFT_INPUT_STATE_UNCHANGED;
        params.gravity = Gravity.BOTTOM;
        params.format = PixelFormat.TRANSLUCENT;
        windowManager.addView(view, params);
        // The probe is added after the panel, once windowManager exists.
        addProbeView();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displaymetrics);
        int maxh = displaymetrics.heightPixels;

        slidingUpPanelLayout = view.findViewById(R.id.sliding_layout);

        seeBarCustomBrightness = view.findViewById(R.id.see_bar_bir);
        seeBarCustomBrightnessDetail = view.findViewById(R.id.sb_brightness_detail);
        seeBarCustomVolumeDetail = view.findViewById(R.id.sb_volume_detail);

        seeBarCustomVolume = view.findViewById(R.id.see_bar_volume);
        sbVolume = view.findViewById(R.id.sb_volume);

        try {
            // Brightness is stored as 0 to 255 and the bars use percent. Example: 128 / 255 * 100
            // = 50.19, cast to 50.
            int brightness = Settings.System.getInt(
                    getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
            seeBarCustomBrightness
                    .setProgress((int) ((brightness / (float) 255) * 100));
            seeBarCustomBrightnessDetail
                    .setProgress((int) ((brightness / (float) 255) * 100));

        } catch (SettingNotFoundException e) {
            // When the setting is missing, both bars keep the progress given in the layout.
            e.printStackTrace();
        }
        // Volume as a percent of the stream maximum. Example: 7 of 15 gives 46.
        int curvolume = (int) ((audioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC) / (float) maxvolume) * 100);
        seeBarCustomVolume.setProgress(curvolume);
        seeBarCustomVolumeDetail.setProgress(curvolume);
        sbVolume.setProgress(curvolume);
        sbVolume.setMax(100);

        imageAir = view.findViewById(R.id.image_air);
        imageBluetooth = view.findViewById(R.id.image_blu);
        imageData = view.findViewById(R.id.image_data);
        imageWifi = view.findViewById(R.id.image_wifi);
        imageRotate = view.findViewById(R.id.image_rotate);
        imageBgRotate = view.findViewById(R.id.image_bg_rotate);
        imageVolume = view.findViewById(R.id.image_volume);
        layoutAuto = view.findViewById(R.id.layout_auto);
        layoutRotate = view.findViewById(R.id.layout_rotate);
        imageFlash = view.findViewById(R.id.image_flash);
        imageCal = view.findViewById(R.id.image_cal);
        imageCamera = view.findViewById(R.id.image_camera);
        imageTime = view.findViewById(R.id.image_time);
        imageAuto = view.findViewById(R.id.image_auto);
        txtAuto = view.findViewById(R.id.txt_auto);

        imagePre = view.findViewById(R.id.im_pre);
        imagePlay = view.findViewById(R.id.im_play);
        imageNext = view.findViewById(R.id.im_next);

        imagePreDetail = view.findViewById(R.id.im_pre_detail);
        imagePlayDetail = view.findViewById(R.id.im_play_detail);
        imageNextDetail = view.findViewById(R.id.im_next_detail);

        txtRunTime = view.findViewById(R.id.txt_time_now);
        txtDuration = view.findViewById(R.id.txt_duration);
        sbMusic = view.findViewById(R.id.sb_mưsic);
        txtNameSong = view.findViewById(R.id.tv_name_song);
        txtNameSongDetail = view.findViewById(R.id.txt_name_song);

        txtSinger = view.findViewById(R.id.tv_singer_song);
        txtSingerDetail = view.findViewById(R.id.txt_singer_song);

        layoutTool = view.findViewById(R.id.layout_control1);
        layoutMusic = view.findViewById(R.id.layout_music);
        imageBg = view.findViewById(R.id.image_bg);
        imageBg1 = view.findViewById(R.id.image_bg1);
        layoutReveal = view.findViewById(R.id.ll_reveal);

    }

    /**
     * Runs last in onCreate and needs mAppPref plus the views from initControls. It builds the app
     * grid and song list, loads the animations, registers six receivers and one content observer,
     * attaches the music-player listener and scans for calculator apps.
     */
    private void initDatas() {
        handler = new Handler();
        isMoveBri = false;
        isShowPlayList = false;
        isAnimation = false;

        // The grid shows the app list returned by preferences.
        appAdapter = new AppControlToolAdapter(this, mAppPref.getAppControls());
        appAdapter.setOnClick(new AppControlToolAdapter.OnClick() {
            @Override
            public void onClickItem(final int position) {
                // The panel starts collapsing right away, and the launch waits 300 ms so it
                // happens after the collapse has begun.
                slidingUpPanelLayout.setPanelState(COLLAPSED);
                final String packageName = appAdapter.getItem(position);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // When checkAppUn passes, the package's launch intent is started.
                        // Otherwise the entry at the tapped position is removed through getAppList
                        // and remove, and the grid is redrawn.
                        if (mAppPref.checkAppUn(packageName)) {
                            Intent launchIntent = App.getContext()
                                    .getPackageManager()
                                    .getLaunchIntentForPackage(packageName);
                            App.getContext().startActivity(launchIntent);
                        } else {
                            mAppPref.getAppList().remove(position);
                            mAppPref.remove(position);
                            appAdapter.notifyDataSetChanged();
                        }
                    }
                }, 300);


            }
        });
        grAppTool.setAdapter(appAdapter);

        // Tapping a song stops the shared player, loads that index and plays it; setupSong below
        // then refreshes the labels.
        MusicAdapter adapter = new MusicAdapter(App.getContext(), SongManager.getInstance().getArrayList());
        adapter.setOnClickItem(new MusicAdapter.OnClickItem() {
            @Override
            public void onClick(int pos) {
                musicPlayer.stop();
                musicPlayer.setup(pos);
                musicPlayer.play();
            }
        });
        lvMusic.setAdapter(adapter);

        // The scale animations are loaded once and reused by every press.
        animBig = AnimationUtils.loadAnimation(getBaseContext(),
                R.anim.anim_scale_big);
        animSmall = AnimationUtils.loadAnimation(getBaseContext(),
                R.anim.anim_scale_small);

        // The same fade is loaded twice so each instance can carry its own listener.
        animAlphaPlay = AnimationUtils.loadAnimation(getBaseContext(),
                R.anim.anim_alpha);
        animAlphaList = AnimationUtils.loadAnimation(getBaseContext(),
                R.anim.anim_alpha);

        // Fades out the player, then at the end hides it, shows the list and fades the list in.
        // isAnimation covers only the fade-out.
        animAlphaPlay.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                isAnimation = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimation = false;
                layoutPlay.setVisibility(View.GONE);
                lvMusic.setVisibility(View.VISIBLE);
                lvMusic.startAnimation(AnimationUtils.loadAnimation(
                        App.getContext(), R.anim.anim_alpha_100));
            }
        });
        // Reverse of the above: fades out the list, then hides it and fades the player back in.
        animAlphaList.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                isAnimation = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimation = false;
                lvMusic.setVisibility(View.GONE);
                layoutPlay.setVisibility(View.VISIBLE);
                layoutPlay.startAnimation(AnimationUtils.loadAnimation(
                        App.getContext(), R.anim.anim_alpha_100));

            }
        });

        // Each receiver registered here only re-runs the matching set*State method, except the
        // ringer, status and app-tool ones. All six are unregistered in onDestroy.
        airPlaneReceiver = new AirPlaneReceiver();
        registerReceiver(airPlaneReceiver, new IntentFilter(
                Intent.ACTION_AIRPLANE_MODE_CHANGED));

        IntentFilter intentWifi = new IntentFilter();
        intentWifi.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentWifi.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentWifi.addAction(WifiManager.RSSI_CHANGED_ACTION);

        wifiReciver = new WifiReciver();
        registerReceiver(wifiReciver, intentWifi);

        IntentFilter intentBluetooth = new IntentFilter();
        intentBluetooth.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentBluetooth
                .addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        intentBluetooth.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentBluetooth.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

        bluetoothReceiver = new BluetoothReceiver();
        registerReceiver(bluetoothReceiver, intentBluetooth);

        // Watches the auto-rotate setting, including descendant URIs, and re-runs setRotateState
        // on every change.
        getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
                true, contentObserver);

        IntentFilter intentRing = new IntentFilter(
                AudioManager.RINGER_MODE_CHANGED_ACTION);
        ringerReceiver = new RingerReceiver();
        registerReceiver(ringerReceiver, intentRing);

        IntentFilter intentStatus = new IntentFilter();
        // Broadcasts with this action resize the panel window through StatusReceiver.
        intentStatus.addAction("com.melnerix.ios11.CONTROL_LISTENER");
        statusReceiver = new StatusReceiver();
        registerReceiver(statusReceiver, intentStatus);

        IntentFilter intentApp = new IntentFilter();
        // Broadcasts with this action make AppToolReceiver redraw the app grid.
        intentApp.addAction("com.melnerix.ios11.CHANGE_APP_TOOL_LISTENER");
        appToolReceiver = new AppToolReceiver();
        registerReceiver(appToolReceiver, intentApp);
        // Seeds lastRing with the real mode so RingerReceiver's first step check starts from the
        // current state.
        lastRing = audioManager.getRingerMode();

        musicPlayer = MusicPlayer.getInstance();
        musicPlayer.setSonglistener(new MusicPlayer.Songlistener() {

            @Override
            public void setupSong(int pos) {
                // Posts the progress ticker only when the player does not report PLAYER_PLAY. The
                // ticker reposts itself, so posting it twice would run two chains.
                if (musicPlayer.getState() != MusicPlayer.PLAYER_PLAY)
                    handler.postDelayed(updateTimeTask, 100);
                Song song = musicPlayer.getSongInfos().get(pos);
                String dur = Convert.convertTime(song.getDuration());
                String nameSong = song.getTitle().trim();
                String singer = song.getSinger().trim();
                // Titles are cut to 22 characters and singers to 25 for the detail view, then cut
                // again to 12 and 15 for the compact tile. Example: a 30-character title shows as
                // its first 22 plus "..." in detail and its first 12 plus "..." on the tile.
                if (nameSong.length() > 22) {
                    nameSong = nameSong.substring(0, 22) + "...";
                }

                if (singer.length() > 25) {
                    singer = singer.substring(0, 25) + "...";
                }

                txtSingerDetail.setText(singer);
                txtNameSongDetail.setText(nameSong);

                if (nameSong.length() > 12) {
                    nameSong = nameSong.substring(0, 12) + "...";
                }
                if (singer.length() > 15) {
                    singer = singer.substring(0, 15) + "...";
                }

                txtSinger.setText(singer);
                txtNameSong.setText(nameSong);

                // Once a song is set up, both play buttons show the pause icon.
                imagePlay.setImageResource(R.drawable.ic_pause);
                imagePlayDetail.setImageResource(R.drawable.ic_pause);
                txtDuration.setText(dur);

            }

            @Override
            public void pauseSong() {
                imagePlay.setImageResource(R.drawable.play);
                imagePlayDetail.setImageResource(R.drawable.play);
                // Pausing stops the ticker, so the time label and seek bar freeze where they are.
                handler.removeCallbacks(updateTimeTask);

            }
        });

        // Scans installed packages once at start. A match is any package whose lower-cased name
        // contains "calcul", stored with its label.
        calculatorApps = new ArrayList<>();
        pm = getPackageManager();
        List<PackageInfo> apps = pm.getInstalledPackages(0);
        for (PackageInfo pi : apps) {
            if (pi.packageName.toLowerCase().contains("calcul")) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("appName", pi.applicationInfo.loadLabel(pm));
                map.put("packageName", pi.packageName);
                calculatorApps.add(map);
            }
        }
    }

    /**
     * Wires the panel slide listener, the four volume and brightness bars, the music seek bar, the
     * click and long-click handlers and the reveal layer. The handlers need the views from
     * initControls.
     */
    private void initEvents() {
        slidingUpPanelLayout
                .addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

                    @Override
                    public void onPanelSlide(View panel, float slideOffset) {

                        // The shadow shrinks as the panel opens: offset 0 gives the full height
                        // and 1 gives zero. Example: height 400 at offset 0.25 gives 300.
                        paramsLayout.height = (int) (height
                                * (1.0F - slideOffset));
                        layoutShadow.setLayoutParams(paramsLayout);

                        // The bottom image shows only when the panel is fully collapsed.
                        if (slideOffset == 0) {
                            view.findViewById(R.id.image_bottom)
                                    .setVisibility(View.VISIBLE);
                        } else {
                            view.findViewById(R.id.image_bottom).setVisibility(
                                    View.GONE);
                        }
                    }

                    @Override
                    public void onPanelStateChanged(View panel,
                                                    SlidingUpPanelLayout.PanelState previousState,
                                                    SlidingUpPanelLayout.PanelState newState) {
                        // Each time the panel leaves the collapsed state, a new blurred copy of
                        // the wallpaper is made for the background.
                        if (previousState == COLLAPSED) {
                            new BlurTask().execute();
                        }

                        // While dragging, the window grows to full screen so the panel has room to
                        // expand; when collapsed it returns to height / 2. If params is null it is
                        // rebuilt with the same settings initControls uses.
                        if (newState == SlidingUpPanelLayout.PanelState.DRAGGING) {
                            if (params == null) {
                                params = new LayoutParams();
                                params.width = LayoutParams.MATCH_PARENT;
                                params.type = LayoutParams.TYPE_SYSTEM_ERROR;
                                params.flags = LayoutParams.FLAG_TURN_SCREEN_ON
                                        | LayoutParams.FLAG_LAYOUT_IN_SCREEN
                                        | LayoutParams.FLAG_NOT_TOUCH_MODAL
                                        | LayoutParams.FLAG_NOT_FOCUSABLE;
                                params.softInputMode = LayoutParams.SOFT_INPUT_MASK_ADJUST
                                        | LayoutParams.SOFT_INPUT_STATE_UNCHANGED;
                                params.gravity = Gravity.BOTTOM;
                                params.format = PixelFormat.TRANSLUCENT;
                            }
                            params.height = LayoutParams.MATCH_PARENT;
                            windowManager.updateViewLayout(view, params);
                        } else if (newState == COLLAPSED) {
                            if (params == null) {
                                params = new LayoutParams();
                                params.width = LayoutParams.MATCH_PARENT;
                                params.type = LayoutParams.TYPE_SYSTEM_ERROR;
                                params.flags = LayoutParams.FLAG_TURN_SCREEN_ON
                                        | LayoutParams.FLAG_LAYOUT_IN_SCREEN
                                        | LayoutParams.FLAG_NOT_TOUCH_MODAL
                                        | LayoutParams.FLAG_NOT_FOCUSABLE;
                                params.softInputMode = LayoutParams.SOFT_INPUT_MASK_ADJUST
                                        | LayoutParams.SOFT_INPUT_STATE_UNCHANGED;
                                params.gravity = Gravity.BOTTOM;
                                params.format = PixelFormat.TRANSLUCENT;
                            }
                            params.height = height / 2;
                            windowManager.updateViewLayout(view, params);
                        }
                    }
                });
        layoutShadow.setOnClickListener(this);

        // Main brightness bar. A drag writes progress * 255 / 100 with integer division (example:
        // 50 gives 127) and mirrors it on the detail bar. Pressing disables panel dragging and
        // releasing enables it again, so moving the bar does not slide the panel.
        seeBarCustomBrightness
                .setOnTouchViewSeekBar(new SeeBarCustomBrightness.EventTouchListener() {

                    @Override
                    public void onMoveProgress(
                            SeeBarCustomBrightness customBrightness,
                            int progress) {
                        // Set before writing, so the detail bar's listener skips its own write
                        // while this bar is being dragged.
                        isMoveBri = true;
                        Settings.System.putInt(
                                getContentResolver(),
                                Settings.System.SCREEN_BRIGHTNESS,
                                progress * 255 / 100);
                        // The detail bar shows the same level.
                        seeBarCustomBrightnessDetail.setProgress(progress);

                    }

                    @Override
                    public void onUpProgress(
                            SeeBarCustomBrightness customBrightness) {
                        isMoveBri = false;
                        // Clears press animations left on the tiles, because the bar's touch does
                        // not go through onTouch's ACTION_UP path.
                        layoutTool.clearAnimation();
                        layoutMusic.clearAnimation();
                        layoutRotate.clearAnimation();
                        imageVolume.clearAnimation();
                        layoutAuto.clearAnimation();

                        slidingUpPanelLayout.setTouchEnabled(true);
                    }

                    @Override
                    public void onLongClick(final int x, final int y) {
                        view.findViewById(R.id.layout_music_detail)
                                .setVisibility(View.GONE);
                        view.findViewById(R.id.layout_brightness_detail)
                                .setVisibility(View.VISIBLE);
                        view.findViewById(R.id.layout_volume_detail)
                                .setVisibility(View.GONE);
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                VibratorMethor
                                        .runVibrate(ControlService.this
                                                .getBaseContext());
                                openReveal(
                                        x
                                                + seeBarCustomBrightness
                                                .getX(),
                                        y
                                                + seeBarCustomBrightness
                                                .getY()
                                                + layoutAll
                                                .getY());
                            }
                        }, THREED_TOUCH);
                    }

                    @Override
                    public void onDownProgress(
                            SeeBarCustomBrightness customBrightness) {

                        slidingUpPanelLayout.setTouchEnabled(false);

                    }
                });

        seeBarCustomBrightnessDetail
                .setOnTouchViewSeekBar(new SeeBarCustom.EventTouchListener() {

                    @Override
                    public void onMoveProgress(SeeBarCustom customBrightness,
                                               int progress) {
                        // Writes the setting and mirrors it on the main bar only while the main
                        // bar is not being dragged.
                        if (!isMoveBri) {
                            Settings.System.putInt(
                                    getContentResolver(),
                                    Settings.System.SCREEN_BRIGHTNESS,
                                    progress * 255 / 100);
                            seeBarCustomBrightness.setProgress(progress);
                        }
                    }

                    @Override
                    public void onUpProgress(SeeBarCustom customBrightness) {
                        slidingUpPanelLayout.setTouchEnabled(true);
                    }

                    @Override
                    public void onDownProgress(SeeBarCustom customBrightness) {
                        slidingUpPanelLayout.setTouchEnabled(false);
                    }
                });
        seeBarCustomVolume.setOnTouchViewSeekBar(new SeeBarCustomVolume.EventTouchListener() {

            @Override
            public void onMoveProgress(SeeBarCustomVolume customVolume,
                                       int progress) {
                // Percent to stream steps with integer division. Example: max 15 at 50 percent
                // gives 7. Flag 0 shows no system volume UI.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        maxvolume * progress / 100, 0);
            }

            @Override
            public void onUpProgress(SeeBarCustomVolume customVolume) {
                layoutTool.clearAnimation();
                layoutMusic.clearAnimation();
                layoutRotate.clearAnimation();
                imageVolume.clearAnimation();
                layoutAuto.clearAnimation();

                slidingUpPanelLayout.setTouchEnabled(true);
            }

            @Override
            public void onLongClick(final int x, final int y) {
                view.findViewById(R.id.layout_music_detail).setVisibility(
                        View.GONE);
                view.findViewById(R.id.layout_brightness_detail)
                        .setVisibility(View.GONE);
                view.findViewById(R.id.layout_volume_detail).setVisibility(
                        View.VISIBLE);
                // Syncs the detail bar with the real stream volume before the detail layer is
                // revealed.
                int curvolume = (int) ((audioManager
                        .getStreamVolume(AudioManager.STREAM_MUSIC) / (float) maxvolume) * 100);
                seeBarCustomVolumeDetail.setProgress(curvolume);

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        VibratorMethor.runVibrate(ControlService.this
                                .getBaseContext());
                        openReveal(x
                                + seeBarCustomVolume.getX(), y
                                + seeBarCustomVolume.getY()
                                + layoutAll.getY());
                    }
                }, THREED_TOUCH);
            }

            @Override
            public void onDownProgress(SeeBarCustomVolume customVolume) {
                slidingUpPanelLayout.setTouchEnabled(false);
            }
        });
        // Detail volume bar: sets the stream the same way and blocks panel dragging while pressed.
        seeBarCustomVolumeDetail.setOnTouchViewSeekBar(new SeeBarCustom.EventTouchListener() {
            @Override
            public void onDownProgress(SeeBarCustom customVolume) {
                slidingUpPanelLayout.setTouchEnabled(false);
            }

            @Override
            public void onMoveProgress(SeeBarCustom customVolume, int progress) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        maxvolume * progress / 100, 0);
            }

            @Override
            public void onUpProgress(SeeBarCustom customVolume) {
                slidingUpPanelLayout.setTouchEnabled(true);
            }
        });

        sbVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Only a drag sets the volume: the service itself sets this bar to the current
                // volume, which the percent round trip would lower.
                if (fromUser) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            maxvolume * progress / 100, 0);
                }
            }
        });

        // Music seek bar. The ticker is removed when the touch starts, so it does not move the
        // thumb under the finger. On release the player seeks, and the ticker restarts only if the
        // player is playing; when it is not, the thumb stays where it was dropped.
        sbMusic.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (musicPlayer.getState() == MusicPlayer.PLAYER_PLAY) {
                    int totalDuration = musicPlayer.getMediaPlayer()
                            .getDuration();
                    // Converts the 0 to 100 bar progress and the track duration in ms into the
                    // position to seek to.
                    int currentPosition = Convert.progressToTimer(
                            seekBar.getProgress(), totalDuration);
                    MusicPlayer.getInstance().getMediaPlayer()
                            .seekTo(currentPosition);
                    handler.postDelayed(updateTimeTask, 100);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                handler.removeCallbacks(updateTimeTask);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

            }
        });
        imageAir.setOnClickListener(this);
        imageWifi.setOnClickListener(this);
        imageData.setOnClickListener(this);
        imageBluetooth.setOnClickListener(this);
        layoutRotate.setOnClickListener(this);
        imageVolume.setOnClickListener(this);
        layoutAuto.setOnClickListener(this);
        imageTime.setOnClickListener(this);
        imageBluetooth.setOnClickListener(this);
        imageCamera.setOnClickListener(this);
        imageCal.setOnClickListener(this);
        imageFlash.setOnClickListener(this);
        imageNext.setOnClickListener(this);
        imagePlay.setOnClickListener(this);
        imagePre.setOnClickListener(this);
        imageNextDetail.setOnClickListener(this);
        imagePlayDetail.setOnClickListener(this);
        imagePreDetail.setOnClickListener(this);
        imageSetting.setOnClickListener(this);
        layoutMusic.setOnClickListener(this);
        layoutTool.setOnClickListener(this);
        // Long-pressing the music tile shows only the music detail layer with the volume bar
        // synced. After THREED_TOUCH ms it vibrates and reveals from the point onTouch recorded,
        // offset by the tile's X and layoutAll's Y.
        layoutMusic.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                view.findViewById(R.id.layout_music_detail).setVisibility(
                        View.VISIBLE);
                view.findViewById(R.id.layout_brightness_detail).setVisibility(
                        View.GONE);
                view.findViewById(R.id.layout_volume_detail).setVisibility(
                        View.GONE);
                int curvolume = (int) ((audioManager
                        .getStreamVolume(AudioManager.STREAM_MUSIC) / (float) maxvolume) * 100);
                sbVolume.setProgress(curvolume);

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        VibratorMethor.runVibrate(ControlService.this
                                .getBaseContext());
                        openReveal(x
                                + layoutMusic.getX(), y
                                + layoutAll.getY());
                    }
                }, THREED_TOUCH);
                return false;
            }
        });
        // Tapping the revealed layer closes it. If the volume detail was open, the main volume bar
        // is first synced with the stream, since the detail bar may have changed it.
        layoutReveal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (view.findViewById(R.id.layout_volume_detail).getVisibility() != View.GONE) {
                    int curvolume = (int) ((audioManager
                            .getStreamVolume(AudioManager.STREAM_MUSIC) / (float) maxvolume) * 100);
                    seeBarCustomVolume.setProgress(curvolume);

                }
                closeReveal();
            }
        });
        // A click listener makes the music detail clickable, so taps on it are consumed there
        // instead of passing through to views under it.
        view.findViewById(R.id.layout_music_detail).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
    }

    /**
     * Attaches onTouch, which only plays press animations and returns false, so the click and
     * long-click handlers still fire.
     */
    private void initTouchs() {
        layoutMusic.setOnTouchListener(this);
        layoutTool.setOnTouchListener(this);
        layoutAuto.setOnTouchListener(this);

        imageAir.setOnTouchListener(this);
        imageData.setOnTouchListener(this);
        imageBluetooth.setOnTouchListener(this);
        imageWifi.setOnTouchListener(this);
        layoutRotate.setOnTouchListener(this);
        imagePre.setOnTouchListener(this);
        imageNext.setOnTouchListener(this);
        imagePlay.setOnTouchListener(this);
        imageVolume.setOnTouchListener(this);
        // While a finger is on the song list the panel cannot be dragged, so scrolling the list
        // does not move the panel.
        lvMusic.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    slidingUpPanelLayout.setTouchEnabled(false);
                if (event.getAction() == MotionEvent.ACTION_UP)
                    slidingUpPanelLayout.setTouchEnabled(true);
                return false;
            }
        });

    }

    /**
     * Reveals layoutReveal as a circle growing from (x, y). The point is stored so closeReveal
     * shrinks the circle back to the same spot.
     */
    private void openReveal(float x, float y) {
        // Saved before animating so closeReveal can shrink the circle back into this point.
        xOpen = x;
        yOpen = y;
        float finalRadius = getDiagonal(layoutReveal.getWidth(), layoutReveal.getHeight());
        SupportAnimator animator = ViewAnimationUtils.createCircularReveal(
                layoutReveal, (int) x, (int) y, 0, finalRadius);
        animator.addListener(new SupportAnimator.AnimatorListener() {

            @Override
            public void onAnimationStart() {
                layoutReveal.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat() {

            }

            @Override
            public void onAnimationEnd() {

            }

            @Override
            public void onAnimationCancel() {

            }
        });
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(600);
        animator.start();
    }

    private void setAirPlaneState() {
        // A nonzero AIRPLANE_MODE_ON value means on; a missing setting defaults to 0, shown as
        // off.
        int isAirplanemode = Settings.Global.getInt(getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0);
        if (isAirplanemode != 0) {
            imageAir.setImageResource(R.drawable.airplane_on);
        } else {
            imageAir.setImageResource(R.drawable.airplane_off);
        }

    }

    private void setBluetoothState() {
        // Reads the default adapter each time, so the icon follows the current radio state.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            imageBluetooth.setImageResource(R.drawable.bluetooth_off);
        } else {
            imageBluetooth.setImageResource(R.drawable.bluetooth_on);
        }
    }

    /**
     * Sets the auto-brightness tile's icon, background and text color from SCREEN_BRIGHTNESS_MODE.
     * Only the manual and automatic values change the tile; a missing setting is logged and
     * ignored.
     */
    private void setBri() {
        try {
            int brightness_mode = Settings.System.getInt(
                    getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE);
            if (brightness_mode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
                imageAuto.setImageResource(R.drawable.ic_sun_w);
                layoutAuto.setBackgroundResource(R.drawable.bg_black);
                txtAuto.setTextColor(Color.WHITE);
            }
            if (brightness_mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                imageAuto.setImageResource(R.drawable.ic_sun_b);
                layoutAuto.setBackgroundResource(R.drawable.bg_white);
                txtAuto.setTextColor(Color.parseColor("#777777"));
            }
        } catch (SettingNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * The Wi-Fi icon follows whether Wi-Fi is enabled. The data icon is on only when an active
     * network is available while Wi-Fi is disabled. Example: Wi-Fi off with a mobile network
     * active gives Wi-Fi off and data on; with Wi-Fi on, data is off whatever network is active.
     */
    private void setNetWorkState() {
        WifiManager wifiManager = (WifiManager) getApplicationContext()
                .getSystemService(WIFI_SERVICE);
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (wifiManager.isWifiEnabled()) {
            imageWifi.setImageResource(R.drawable.wifi_on);
        } else {
            imageWifi.setImageResource(R.drawable.wifi_off);
        }

        if (info != null) {
            if (info.isAvailable() && !wifiManager.isWifiEnabled()) {
                imageWifi.setImageResource(R.drawable.wifi_off);
                imageData.setImageResource(R.drawable.anten_on);
            } else {
                imageData.setImageResource(R.drawable.anten_off);
            }
        } else {
            imageData.setImageResource(R.drawable.anten_off);
        }
    }

    private void setRingerState() {
        // Normal and vibrate use the white background and silent the black one; other modes leave
        // the tile as it is.
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_NORMAL:
                imageVolume.setImageResource(R.drawable.ring);
                imageVolume.setBackgroundResource(R.drawable.bg_white);
                break;
            case AudioManager.RINGER_MODE_SILENT:
                imageVolume.setImageResource(R.drawable.silent);
                imageVolume.setBackgroundResource(R.drawable.bg_black);
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                imageVolume.setImageResource(R.drawable.vibrate);
                imageVolume.setBackgroundResource(R.drawable.bg_white);
                break;
        }
    }

    /*
     * ROTATE STATE
     * 0 : OFF
     * 1 : ON
     */
    private void setRotateState() {
        // A value of 0 shows the lock icons on white with the lock animation; 1 shows the unlocked
        // icons on black with the unlock animations. Other values and a missing setting change
        // nothing.
        try {
            int rotate_state = Settings.System.getInt(
                    getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION);
            if (rotate_state == 0) {
                imageBgRotate.setImageResource(R.drawable.lock_on1);
                imageRotate.setImageResource(R.drawable.lock_on2);
                layoutRotate.setBackgroundResource(R.drawable.bg_white);

                Animation animation = AnimationUtils.loadAnimation(
                        ControlService.this, R.anim.anim_rotate_lock);
                imageRotate.startAnimation(animation);
                Animation animation1 = AnimationUtils.loadAnimation(
                        ControlService.this, R.anim.anim_rotate_lock);
                imageBgRotate.startAnimation(animation1);
            }
            if (rotate_state == 1) {
                imageBgRotate.setImageResource(R.drawable.lock_off1);
                imageRotate.setImageResource(R.drawable.lock_off2);
                layoutRotate.setBackgroundResource(R.drawable.bg_black);

                Animation animation = AnimationUtils.loadAnimation(
                        ControlService.this, R.anim.anim_rotate_unlock);
                imageRotate.startAnimation(animation);
                Animation animation1 = AnimationUtils.loadAnimation(
                        ControlService.this, R.anim.anim_rotate_bg_unlock);
                imageBgRotate.startAnimation(animation1);
            }

        } catch (SettingNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Progress ticker on the main-thread handler. It reads the position and duration in ms,
     * updates the time label and seek bar, and reposts itself every 1000 ms until removeCallbacks
     * stops it.
     */
    private final Runnable updateTimeTask = new Runnable() {
        @Override
        public void run() {
            long totalDuration = musicPlayer.getMediaPlayer().getDuration();
            long currentDuration = musicPlayer.getMediaPlayer()
                    .getCurrentPosition();
            txtRunTime.setText(Convert
                    .milliSecondsToTimer(currentDuration));
            // Percent of the track played. Example: 30000 ms of 120000 ms gives 25.
            int progress = Convert.getProgressPercentage(
                    currentDuration, totalDuration);
            sbMusic.setProgress(progress);
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Created with the service, so its Handler delivers changes on the main thread where the views
     * can be updated.
     */
    private ContentObserver contentObserver = new ContentObserver(
            new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            setRotateState();
        }
    };

    /**
     * Checks the camera-flash feature through the application context; the context argument is not
     * used.
     */
    public Boolean checkFlash(Context context) {
        return getApplicationContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * The camera is static and opened only while none is held. If opening fails, the
     * RuntimeException is swallowed and camera stays null. isFlashOn is reset only when a new open
     * is attempted.
     */
    public void getCamera() {
        // Resets isFlashOn only on a fresh open, because a new camera starts with the torch off.
        if (camera == null) {
            try {
                isFlashOn = false;
                camera = Camera.open();
                cameraParameters = camera.getParameters();
            } catch (RuntimeException e) {
            }
        }
    }

    /**
     * Returns the view's top edge in screen coordinates, read through getLocationOnScreen.
     */
    public int getOffsetY(View v) {
        final int[] location = new int[2];
        v.getLocationOnScreen(location);
        return location[1];
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and runs only as a started service.
        return null;
    }

    @Override
    public void onClick(View v) {
        // Dispatches tile taps by view id. Ids without a case do nothing.
        switch (v.getId()) {
            case R.id.image_air:
                // Opens the airplane-mode settings screen after 500 ms, collapsing the panel
                // first; the two extras are passed to the settings activity as they are.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        slidingUpPanelLayout.setPanelState(COLLAPSED);
                        Intent intent = new Intent(
                                Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                        intent.putExtra(":android:show_fragment",
                                "com.android.settings.AirplaneModeSettings");
                        intent.putExtra(":android:no_headers", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }, 500);
                break;
            case R.id.im_pre:
                musicPlayer.previousSong();
                break;
            case R.id.im_play:
                // Play button: from idle it loads the current position and plays, from playing it
                // pauses, and from paused it resumes. Any other state is ignored.
                if (musicPlayer.getState() == MusicPlayer.PLAYER_IDLE) {
                    musicPlayer.setup(musicPlayer.getPosition());
                    musicPlayer.play();
                } else if (musicPlayer.getState() == MusicPlayer.PLAYER_PLAY) {
                    musicPlayer.pause();
                } else if (musicPlayer.getState() == MusicPlayer.PLAYER_PAUSE) {
                    musicPlayer.resume();
                }
                break;
            case R.id.im_next:
                musicPlayer.nextSong();
                break;
            case R.id.image_data:
                // Opens the data-usage settings screen by explicit class after 500 ms, collapsing
                // the panel first.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        slidingUpPanelLayout.setPanelState(COLLAPSED);
                        Intent intent = new Intent(
                                Settings.ACTION_WIRELESS_SETTINGS);
                        intent.setClassName("com.android.settings",
                                "com.android.settings.Settings$DataUsageSummaryActivity");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }, 500);

                break;
            case R.id.image_blu:
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // Toggles the radio directly; BluetoothReceiver redraws the icon when the state
                // broadcast arrives.
                if (!bluetoothAdapter.isEnabled()) {
                    bluetoothAdapter.enable();
                } else {
                    bluetoothAdapter.disable();
                }
                break;
            case R.id.layout_rotate:
                try {
                    // Flips auto-rotate between 0 and 1; the content observer redraws the tile
                    // after the write. Other values are left alone.
                    int rotate_state = Settings.System.getInt(
                            getContentResolver(),
                            Settings.System.ACCELEROMETER_ROTATION);
                    if (rotate_state == 0) {
                        Settings.System.putInt(
                                getContentResolver(),
                                Settings.System.ACCELEROMETER_ROTATION,
                                1);
                    }
                    if (rotate_state == 1) {
                        Settings.System.putInt(
                                getContentResolver(),
                                Settings.System.ACCELEROMETER_ROTATION,
                                0);
                    }

                } catch (SettingNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.image_volume:
                // Cycles normal to silent to vibrate to normal. newRing is kept for
                // RingerReceiver's step check, and if the mode is none of the three, the previous
                // newRing is applied again.
                switch (audioManager.getRingerMode()) {
                    case AudioManager.RINGER_MODE_NORMAL:
                        newRing = AudioManager.RINGER_MODE_SILENT;
                        break;
                    case AudioManager.RINGER_MODE_SILENT:
                        newRing = AudioManager.RINGER_MODE_VIBRATE;
                        break;
                    case AudioManager.RINGER_MODE_VIBRATE:
                        newRing = AudioManager.RINGER_MODE_NORMAL;
                        break;
                }
                audioManager.setRingerMode(newRing);
                break;
            case R.id.layout_auto:
                try {
                    // Flips the brightness mode and redraws the tile right away, since no receiver
                    // or observer here watches this setting.
                    int brightness_mode = Settings.System
                            .getInt(getContentResolver(),
                                    Settings.System.SCREEN_BRIGHTNESS_MODE);
                    if (brightness_mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                        Settings.System.putInt(
                                getContentResolver(),
                                Settings.System.SCREEN_BRIGHTNESS_MODE,
                                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                        imageAuto.setImageResource(R.drawable.ic_sun_w);
                        layoutAuto.setBackgroundResource(R.drawable.bg_black);
                        txtAuto.setTextColor(Color.WHITE);
                    }
                    if (brightness_mode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
                        Settings.System.putInt(
                                getContentResolver(),
                                Settings.System.SCREEN_BRIGHTNESS_MODE,
                                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                        imageAuto.setImageResource(R.drawable.ic_sun_b);
                        layoutAuto.setBackgroundResource(R.drawable.bg_white);
                        txtAuto.setTextColor(Color.parseColor("#777777"));
                    }
                } catch (SettingNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.image_flash:
                // Opens the camera if none is held before checking for a flash; without a flash it
                // shows a toast and leaves the method.
                getCamera();
                if (!checkFlash(getBaseContext())) {
                    Toast.makeText(getBaseContext(), "no flash!",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // isFlashOn flips only after startFlashLight returns. If it throws, the
                    // exception is swallowed and the flag keeps its old value.
                    if (isFlashOn) {
                        startFlashLight(false);
                        isFlashOn = false;
                    } else {
                        startFlashLight(true);
                        isFlashOn = true;
                    }
                } catch (Exception e) {
                }
                break;
            case R.id.image_wifi:
                // Toggles Wi-Fi directly; WifiReciver redraws the icons on the state broadcast.
                WifiManager wifiManager = (WifiManager) getApplicationContext()
                        .getSystemService(WIFI_SERVICE);
                if (wifiManager.isWifiEnabled()) {
                    wifiManager.setWifiEnabled(false);
                } else {
                    wifiManager.setWifiEnabled(true);
                }

                break;
            case R.id.image_cal:
                // Collapses the panel, then after 300 ms launches the first calculator package
                // found at startup, if there is one and it has a launch intent.
                slidingUpPanelLayout.setPanelState(COLLAPSED);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (calculatorApps.size() >= 1) {
                            String packageName = (String) calculatorApps.get(0).get(
                                    "packageName");
                            Intent launchIntent = pm
                                    .getLaunchIntentForPackage(packageName);
                            if (launchIntent != null) {
                                startActivity(launchIntent);
                            }
                        }
                    }
                }, 300);
                break;
            case R.id.image_time:
                // Collapses the panel, then after 100 ms opens the set-alarm screen.
                slidingUpPanelLayout.setPanelState(COLLAPSED);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        startActivityByAction(ControlService.this
                                .getBaseContext(), AlarmClock.ACTION_SET_ALARM);
                    }
                }, 100);

                break;
            case R.id.image_camera:
                // Releases the torch's camera before launching image capture, so the camera app
                // can open it; getCamera resets isFlashOn on the next torch tap.
                slidingUpPanelLayout.setPanelState(COLLAPSED);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (camera != null) {
                            camera.release();
                            camera = null;
                        }
                        startActivityByAction(ControlService.this,
                                MediaStore.ACTION_IMAGE_CAPTURE);
                    }
                }, 300);

                break;
            case R.id.image_setting:
                // Ignored while a cross-fade runs. Otherwise it fades out whichever of player or
                // playlist is showing and swaps the button icon.
                if (!isAnimation) {
                    if (isShowPlayList) {
                        imageSetting.setImageResource(R.drawable.playlist);
                        lvMusic.startAnimation(animAlphaList);
                    } else {
                        imageSetting.setImageResource(R.drawable.play_music);
                        layoutPlay.startAnimation(animAlphaPlay);
                    }
                    isShowPlayList = !isShowPlayList;
                }

                break;
            case R.id.im_pre_detail:
                musicPlayer.previousSong();
                break;
            case R.id.im_play_detail:
                // Same three-state handling as the compact play button.
                if (musicPlayer.getState() == MusicPlayer.PLAYER_IDLE) {
                    musicPlayer.setup(musicPlayer.getPosition());
                    musicPlayer.play();
                } else if (musicPlayer.getState() == MusicPlayer.PLAYER_PLAY) {
                    musicPlayer.pause();
                } else if (musicPlayer.getState() == MusicPlayer.PLAYER_PAUSE) {
                    musicPlayer.resume();
                }
                break;
            case R.id.im_next_detail:
                musicPlayer.nextSong();
                break;
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Preferences are loaded first because initDatas reads them. The init calls then run in an
        // order where each finds the views the earlier ones set up.
        mAppPref = AppPref.getPref(App.getContext());
        initControls();
        initEvents();
        initTouchs();
        initDatas();
        // Applies the panel height, fade color and shadow 20 ms after creation, and retries every
        // 20 ms for as long as these calls throw.
        final Runnable retry = new Runnable() {
            @Override
            public void run() {
                try {
                    slidingUpPanelLayout.setPanelHeight(46);
                    slidingUpPanelLayout.setCoveredFadeColor(0);
                    slidingUpPanelLayout.setShadowHeight(0);
                } catch (Exception e) {
                    new Handler().postDelayed(this, 20);
                }
            }
        };
        new Handler().postDelayed(retry, 20);
    }

    @Override
    public void onDestroy() {
        // Unregisters all six receivers and the observer registered in initDatas.
        unregisterReceiver(airPlaneReceiver);
        unregisterReceiver(wifiReciver);
        unregisterReceiver(bluetoothReceiver);
        unregisterReceiver(ringerReceiver);
        unregisterReceiver(statusReceiver);
        unregisterReceiver(appToolReceiver);
        getContentResolver().unregisterContentObserver(contentObserver);
        // onLowMemory may have removed the panel already.
        if (view.getWindowToken() != null) {
            windowManager.removeView(view);
        }
        // The probe window is removed here; releaseView only touches the panel.
        windowManager.removeView(overlay);
        if (camera != null) {
            camera.release();
            camera = null;
        }
        // Schedules a restart one second later, so destroying the service brings the panel back.
        releaseView();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        // Removes the panel and schedules a restart without stopping the service; onDestroy checks
        // the window token for this case.
        releaseView();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        setNetWorkState();
        setAirPlaneState();
        setBluetoothState();
        setRotateState();
        setRingerState();
        setBri();
        // Every start refreshes all tile states from the current system settings. The service is
        // not made sticky; restarting it instead relies on the alarm set in releaseView.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Maps each touched view to its tile's press animation. For layout_music it also records
        // the touch point for the long-press reveal. Returning false leaves the event to the click
        // handlers.
        switch (v.getId()) {
            case R.id.image_air:
                animTool(event);
                break;
            case R.id.image_data:
                animTool(event);
                break;
            case R.id.image_wifi:
                animTool(event);
                break;
            case R.id.image_blu:
                animTool(event);
                break;
            case R.id.layout_music:
                x = event.getX();
                y = event.getY();
                animMusic(event);
                break;
            case R.id.im_pre:
                animMusic(event);
                break;
            case R.id.im_play:
                animMusic(event);
                break;
            case R.id.im_next:
                animMusic(event);
                break;

            case R.id.layout_rotate:
                animRotate(event);
                break;
            case R.id.image_volume:
                animVolume(event);
                break;
            case R.id.layout_auto:
                animAuto(event);
                break;
            case R.id.layout_control1:
                animTool(event);
                break;
        }
        return false;
    }

    /**
     * Opens the camera if none is held. Turning on sets torch mode and starts a preview on a
     * throwaway SurfaceTexture, because torch mode takes effect through a running preview. Turning
     * off sets the flash mode off and stops the preview. The icon and background are updated to
     * match.
     */
    public void startFlashLight(boolean flag) {
        if (camera == null) {
            camera = Camera.open();
        }
        Camera.Parameters params = camera.getParameters();
        if (flag) {
            Log.i("info", "torch is turn on!");
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(params);
            try {
                camera.setPreviewTexture(new SurfaceTexture(0));
            } catch (IOException e) {
                imageFlash.setImageResource(R.drawable.flashlight_off);
                imageFlash.setBackgroundResource(R.drawable.bg_black);
                // The click handler swallows this, so the torch stays marked off.
                throw new RuntimeException(e);
            }
            imageFlash.setImageResource(R.drawable.flashlight_on);
            imageFlash.setBackgroundResource(R.drawable.bg_white);
            camera.startPreview();
        } else {
            Log.i("info", "torch is turn off!");
            imageFlash.setImageResource(R.drawable.flashlight_off);
            imageFlash.setBackgroundResource(R.drawable.bg_black);
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(params);
            camera.stopPreview();
            // Frees the camera for other apps; the next tap opens it again.
            camera.release();
            camera = null;
        }

    }

    /**
     * Redraws the airplane tile on every airplane-mode change.
     */
    class AirPlaneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            setAirPlaneState();
        }

    }

    /**
     * Redraws the Wi-Fi and data tiles on connectivity, Wi-Fi state and signal changes.
     */
    class WifiReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            setNetWorkState();
        }

    }

    /**
     * Redraws the Bluetooth tile on adapter and connection changes.
     */
    class BluetoothReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            setBluetoothState();
        }

    }

    class RingerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Redraws the ringer tile only when newRing is one step ahead of lastRing in the
            // tile's cycle, then records it. Example: lastRing NORMAL and a tap setting newRing
            // SILENT passes, and lastRing becomes SILENT.
            if ((lastRing == AudioManager.RINGER_MODE_NORMAL && newRing == AudioManager.RINGER_MODE_SILENT)
                    || (lastRing == AudioManager.RINGER_MODE_SILENT && newRing == AudioManager.RINGER_MODE_VIBRATE)
                    || (lastRing == AudioManager.RINGER_MODE_VIBRATE && newRing == AudioManager.RINGER_MODE_NORMAL)) {
                setRingerState();
                lastRing = newRing;
            }
        }
    }

    class StatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Reads the "HIHI" extra: "OPEN" sets the window height to 0 and "CLOSE" restores
                // half the shadow height. A missing extra throws, and the exception is caught and
                // ignored.
                if (intent.getStringExtra("HIHI").equals("OPEN")) {
                    params.height = 0;
                    windowManager.updateViewLayout(view, params);

                }
                if (intent.getStringExtra("HIHI").equals("CLOSE")) {
                    params.height = height / 2;
                    windowManager.updateViewLayout(view, params);
                }
            } catch (Exception e) {
            }
        }
    }

    class AppToolReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Redraws the app grid from the adapter's current data.
            appAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Blurs the wallpaper off the main thread and applies the result to both background images on
     * the main thread.
     */
    class BlurTask extends AsyncTask<Void, Void, Drawable> {
        /**
         * Blur settings passed to BlurImage.blur: a radius of 3 applied to a copy scaled to 5
         * percent.
         */
        private int blurRadius = 3;
        private float blurScale = 0.05f;

        @Override
        protected Drawable doInBackground(Void... params) {
            return blurWallpaper(params);
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            applyBackground(drawable);
        }

        protected Drawable blurWallpaper(Void... params) {
            BitmapDrawable drawable = null;
            try {
                // Any failure, including a wallpaper drawable that is not a BitmapDrawable, ends
                // in null, so the fixed background is used. If the blur returns null, the
                // unblurred wallpaper is kept.
                drawable = (BitmapDrawable) WallpaperManager.getInstance(
                        App.getContext()).getDrawable();
                if (drawable != null) {
                    Bitmap original = drawable.getBitmap();
                    if (original != null) {
                        Bitmap blurred = BlurImage.blur(original, blurScale,
                                blurRadius);
                        if (blurred != null) {
                            drawable = new BitmapDrawable(getResources(),
                                    blurred);
                        }
                    }
                }
            } catch (Throwable t) {
                drawable = null;
            }

            return drawable;
        }

        protected void applyBackground(Drawable d) {
            super.onPostExecute(d);
            // With no drawable, both images fall back to the bundled background.
            if (d != null) {
                imageBg.setBackground(d);
                imageBg1.setBackground(d);
            } else {
                imageBg.setBackgroundResource(R.drawable.bg);
                imageBg1.setBackgroundResource(R.drawable.bg);
            }
        }
    }
}
