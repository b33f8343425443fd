/*
 * Tests the control centre's music player over a media store provided by Media, a ContentProvider
 * on an in-memory SQLite table. start() fills the table, registers the provider under "media",
 * gives each song path to ShadowMediaPlayer (a duration, or an IOException for /bad paths), starts
 * the service through MainActivity, and keeps the first overlay window in w. Helpers read views in
 * that window, and player() goes through the MusicPlayer singleton. Each test must call start(),
 * because tearDown closes the database it creates.
 */
package com.melnerix.ios11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnerix.ios11.util.Convert;
import com.melnerix.ios11.util.MusicPlayer;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

/** The control centre's music over the songs of the media store. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {
    /**
     * Rows of title, artist, _data path, duration in ms and is_music. RING has is_music 0, and
     * LONG lasts 200000 ms, shown as 3:20.
     */
    static final String[] LONG = {"Alpha and the very long song title", "A singer whose name is long too", "/m/a", "200000", "1"},
            RING = {"Aa ring", "R", "/m/r", "1000", "0"}, BETA = {"Beta", "B", "/m/b", "61000", "1"},
            GAMMA = {"Gamma", "C", "/m/c", "5000", "1"};
    View w;

    /** The device's media store: rows of title, artist, _data, duration, is_music. */
    public static class Media extends ContentProvider {
        /**
         * Static so the provider instance that Robolectric creates reads the table that start()
         * filled.
         */
        static SQLiteDatabase db;

        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // Ignores the Uri and queries table m with the caller's projection, selection and
            // order.
            return db.query("m", p, s, a, null, null, o);
        }
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A song file that opens but fails to prepare, which leaves the player initialized. */
    @Implements(MediaPlayer.class)
    public static class FailingPrepare extends ShadowMediaPlayer {
        /**
         * /m/broken fails here, after its data source opened. The type parameter is inferred as
         * RuntimeException, so fail() throws the checked IOException through a method that
         * declares none.
         */
        @Override @Implementation protected void prepare() {
            if (getDataSource().equals(DataSource.toDataSource("/m/broken"))) FailingPrepare.<RuntimeException>fail(new IOException());
            super.prepare();
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> void fail(Throwable e) throws T {
            throw (T) e;
        }
    }

    @Before public void setUp() throws Exception {
        TestSupport.reset();
    }

    @After public void tearDown() {
        // Closes the database that start() opened.
        Media.db.close();
    }

    /** Starts the control centre as the app does, over these songs; paths under /bad can't be read. */
    void start(String[]... songs) {
        // A new in-memory database for each start, so no rows carry over between tests.
        Media.db = SQLiteDatabase.create(null);
        Media.db.execSQL("create table m(title,artist,_data,duration,is_music)");
        Robolectric.setupContentProvider(Media.class, "media");
        for (String[] s : songs) {
            Media.db.execSQL("insert into m values(?,?,?,?,?)", s);
            // /bad paths make setting the data source throw IOException. Others get column 3 as
            // their duration and no preparation delay.
            if (s[2].startsWith("/bad")) ShadowMediaPlayer.addException(DataSource.toDataSource(s[2]), new IOException());
            else ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(s[2]), new ShadowMediaPlayer.MediaInfo(Integer.parseInt(s[3]), 0));
        }
        ShadowSettings.setCanDrawOverlays(true);
        TestSupport.startService(Robolectric.buildActivity(MainActivity.class).setup().get());
        w = TestSupport.windows().get(0);
    }

    View v(int id) { return w.findViewById(id); }
    String text(int id) { return ((TextView) v(id)).getText().toString(); }
    int icon(int id) { return shadowOf(((ImageView) v(id)).getDrawable()).getCreatedFromResId(); }
    MediaPlayer player() { return MusicPlayer.getInstance().getMediaPlayer(); }
    void tap(int id) { TestSupport.click(v(id)); }

    @Test public void playPauseResumeWithTimeAndSeek() {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        // Half the maximum music volume, which the volume bar shows as 46.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0);
        // RING has is_music 0 and is left out. Alpha plays first although it was inserted last.
        start(RING, BETA, LONG);
        // A long click reveals the music detail within 300 ms.
        v(R.id.layout_music).performLongClick();
        TestSupport.idle(300);
        assertEquals(View.VISIBLE, v(R.id.ll_reveal).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.layout_music_detail).getVisibility());
        assertEquals(46, ((SeekBar) v(R.id.sb_volume)).getProgress());

        tap(R.id.im_play);
        // Each view cuts the title or artist at its own length and adds "...": 22 and 25
        // characters in the small views, 12 and 15 in the detail.
        assertEquals("Alpha and the very lon...", text(R.id.txt_name_song));
        assertEquals("A singer whose name is lo...", text(R.id.txt_singer_song));
        assertEquals("Alpha and th...", text(R.id.tv_name_song));
        assertEquals("A singer whose ...", text(R.id.tv_singer_song));
        assertEquals("3:20", text(R.id.txt_duration));
        assertEquals(R.drawable.ic_pause, icon(R.id.im_play));
        assertTrue(player().isPlaying());
        // After 30.1 s the time reads 0:30, and the bar is 30000 / 200000 = 15 %.
        TestSupport.idle(30100);
        assertEquals("0:30", text(R.id.txt_time_now));
        SeekBar bar = (SeekBar) v(R.id.sb_mưsic);
        assertEquals(15, bar.getProgress());

        // Pausing keeps the position, so 5 s later it still reads 0:30. Resuming and 10.1 s more
        // bring it to 0:40.
        tap(R.id.im_play);
        assertEquals(R.drawable.play, icon(R.id.im_play));
        TestSupport.idle(5000);
        assertFalse(player().isPlaying());
        assertEquals("0:30", text(R.id.txt_time_now));
        tap(R.id.im_play);
        TestSupport.idle(10100);
        assertTrue(player().isPlaying());
        assertEquals("0:40", text(R.id.txt_time_now));

        SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(bar);
        // Progress 75 of 200000 ms seeks to 150000. The label shows 2:30 once the 100 ms update
        // runs.
        bar.setProgress(75);
        seek.onStopTrackingTouch(bar);
        TestSupport.idle(0);
        assertEquals(150000, player().getCurrentPosition());
        TestSupport.idle(100);
        assertEquals("2:30", text(R.id.txt_time_now));
    }

    @Test public void nextAndPreviousWrapAndCompletionPlaysNext() {
        // Songs play in title order: Alpha, Beta, Gamma. Previous from Alpha wraps to Gamma, next
        // from Gamma wraps to Alpha, and the steps after that end on Beta.
        start(LONG, BETA, GAMMA);
        tap(R.id.im_play);
        tap(R.id.im_pre);
        assertEquals("Gamma", text(R.id.txt_name_song));
        tap(R.id.im_next_detail);
        assertEquals("Alpha and the very lon...", text(R.id.txt_name_song));
        tap(R.id.im_next);
        tap(R.id.im_pre_detail);
        tap(R.id.im_next);
        assertEquals("Beta", text(R.id.txt_name_song));
        // When Beta's 61 s end, Gamma plays. After Gamma's 5 s, play wraps to Alpha (3:20) and
        // keeps going.
        TestSupport.idle(61000);
        assertEquals("Gamma", text(R.id.txt_name_song));
        TestSupport.idle(5000);
        assertEquals("3:20", text(R.id.txt_duration));
        assertTrue(player().isPlaying());
    }

    @Test @Config(shadows = FailingPrepare.class)
    public void unreadableSongsAreDroppedAndTheNextPlayed() {
        // Broken fails at prepare, and /bad/a and /bad/c fail when their data source is set. Play
        // skips Alpha to reach Beta, next skips Broken and Gamma and wraps back to Beta, and only
        // Beta remains in the list.
        start(new String[]{"Broken", "X", "/m/broken", "1000", "1"}, new String[]{"Alpha", "A", "/bad/a", "1000", "1"}, BETA, new String[]{"Gamma", "C", "/bad/c", "1000", "1"});
        // As on a device, a call in a state that does not allow it throws.
        shadowOf(player()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        tap(R.id.im_play);
        assertEquals("Beta", text(R.id.txt_name_song));
        tap(R.id.im_next);
        assertEquals("Beta", text(R.id.txt_name_song));
        assertEquals(1, MusicPlayer.getInstance().getSongInfos().size());
        assertTrue(player().isPlaying());
    }

    @Test public void noSongsPlayDoesNothing() {
        // RING alone is not music, so the list is empty: play, next and previous change nothing,
        // and the state stays idle.
        start(RING);
        tap(R.id.im_play);
        tap(R.id.im_next);
        tap(R.id.im_pre);
        assertEquals(MusicPlayer.PLAYER_IDLE, MusicPlayer.getInstance().getState());
        assertEquals(R.drawable.play, icon(R.id.im_play));
        assertEquals("", text(R.id.txt_name_song));
    }

    @Test public void settingSwapsPlayerAndListWhereATapPlaysTheSong() {
        start(LONG, BETA);
        // The setting button swaps the player for the song list within 700 ms and shows
        // play_music. A second tap swaps them back.
        tap(R.id.image_setting);
        TestSupport.idle(700);
        assertEquals(View.GONE, v(R.id.layout_play_music).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.lv_music).getVisibility());
        assertEquals(R.drawable.play_music, icon(R.id.image_setting));
        ListView list = (ListView) v(R.id.lv_music);
        // The list is measured and laid out by hand at 400 × 400 so its rows exist. Row 1 is
        // labelled "2", because numbering starts at 1.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 400);
        View row = list.getChildAt(1);
        assertEquals("2", ((TextView) row.findViewById(R.id.txt_number_song)).getText().toString());
        TestSupport.click(row);
        assertEquals("Beta", text(R.id.txt_name_song));
        assertTrue(player().isPlaying());
        tap(R.id.image_setting);
        TestSupport.idle(700);
        assertEquals(View.VISIBLE, v(R.id.layout_play_music).getVisibility());
        assertEquals(View.GONE, v(R.id.lv_music).getVisibility());
    }

    @Test public void convertAtItsEdges() {
        // Times are truncated: 59999 ms gives 0:59, and hours appear only from 3600000 ms on.
        assertEquals("0:59", Convert.convertTime(59999));
        assertEquals("59:59", Convert.milliSecondsToTimer(3599999));
        assertEquals("1:02:03", Convert.milliSecondsToTimer(3723000));
        // A total of 0 gives 0 %, a position past the end gives 100, and 1 of 3 gives 33. Half of
        // Integer.MAX_VALUE comes back as 1073741823.
        assertEquals(0, Convert.getProgressPercentage(500, 0));
        assertEquals(100, Convert.getProgressPercentage(250, 200));
        assertEquals(33, Convert.getProgressPercentage(1, 3));
        assertEquals(1073741823, Convert.progressToTimer(50, Integer.MAX_VALUE));
    }
}
