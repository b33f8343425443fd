package com.melnerix.ios11.util;

import android.media.MediaPlayer;

import com.melnerix.ios11.manager.SongManager;
import com.melnerix.ios11.model.Song;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Singleton around one MediaPlayer and the song list taken from SongManager; position indexes that
 * list. play, pause and resume call songlistener directly, so setSonglistener must be called
 * before them.
 */
public class MusicPlayer {

    /**
     * State values: IDLE after stop or setup, PLAY after play or resume, PAUSE after pause.
     */
    public static final int           PLAYER_IDLE  = -1;  // khi musicplayer đang dừng nhạc để chọn nhạc mới
    public static final int           PLAYER_PLAY  =  1;  // khi musicplayer đang chế độ play nhạc
    public static final int           PLAYER_PAUSE =  2;  // khi musicplayer đang tạm dừng nhạc

    public static MusicPlayer instance;                   // đối tượng được tạo từ Singleton
    private Songlistener              songlistener;       // đối tượng lắng nghe sự kiện play || stop nhạc
    private int                       state        = PLAYER_IDLE; // trạng thái của bài hát : IDLE, PLAY, PAUSE
    private int                       position     =  0;  // bài hát thứ bao nhiêu trong danh sách bài hát
    private ArrayList<Song>           songInfos;          // danh sách các bài hát
    private MediaPlayer               mediaPlayer;        // đối tượng thao tác bài hát : play, pause, resume,...
    private boolean                   hasSongs;           // danh sách bài hát có chưa song nào hay không?

    private MusicPlayer() {

        songInfos = SongManager.getInstance().getArrayList();
        mediaPlayer = new MediaPlayer();
        hasSongs = true;
    }

    /**
     * Truyền vào bài hát thứ positon trong song list
     *
     * @param position : bài hát thứ mấy trong danh sách bài hát
     */
    public void setup(int position) {

        this.position = position;

        if (songInfos == null) {
            hasSongs = false;
            return;
        }

        if (songInfos.size() == 0) {
            hasSongs = false;
            return;
        }

        hasSongs = true;

        try {

            state = PLAYER_IDLE;

            // setDataSource needs the player in its idle state. nextSong and previousSong call
            // stop(), which resets the player, before calling setup.
            mediaPlayer.setDataSource(songInfos.get(this.position).getData());

            mediaPlayer.prepare();

            // khi hết bài thì sẽ auto chạy nhạc tiếp theo
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {

                    MusicPlayer.this.nextSong();
                    // nextSong has already wrapped the index and started the next song, so the
                    // listener gets the new position.
                    MusicPlayer.this.songlistener.setupSong(MusicPlayer.this.position);
                }
            });

        } catch (IOException e) {

            e.printStackTrace();

            // An unreadable song is removed from the list, and setup retries at the same index,
            // which now holds the following song. Retries end when a song loads or the list is
            // empty. The reset returns the player to idle, as a failed prepare leaves it
            // initialized or in error.
            mediaPlayer.reset();
            songInfos.remove(position);

            // If the removed song was the last one, the index moves back to the new last entry.
            // Example: size 3 at position 2 fails, so size becomes 2 and position 1.
            if (this.position == songInfos.size()) {
                this.position = songInfos.size() - 1;
            }

            if (songInfos.size() == 0) {
                hasSongs = false;
                return;
            }

            setup(this.position);
        }
    }

    /**
     * tạm dừng nhạc
     */
    public void pause() {

        songlistener.pauseSong();
        mediaPlayer.pause();
        state = PLAYER_PAUSE;
    }

    /**
     * play tiếp bài hát
     */
    public void resume() {

        songlistener.setupSong(position);
        mediaPlayer.start();
        state = PLAYER_PLAY;
    }

    /**
     * play bài hát
     */
    public void play() {

        // hasSongs is false when setup found no songs, so play then does nothing.
        if (hasSongs) {

            songlistener.setupSong(position);
            mediaPlayer.start();
            state = PLAYER_PLAY;
        }
    }

    /**
     * chuyển qua bài hát tiếp theo
     */
    public void nextSong() {

        stop();

        if (songInfos == null) {
            hasSongs = false;
            return;
        }

        if (songInfos.size() == 0) {
            hasSongs = false;
            return;
        }

        // Wraps from the last song to the first.
        if (position == songInfos.size() - 1) {
            position = 0;
        } else {
            position++;
        }

        setup(position);
        play();
    }

    /**
     * quay lại bài hát trước
     */
    public void previousSong() {

        stop();

        if (songInfos == null) {
            hasSongs = false;
            return;
        }

        if (songInfos.size() == 0) {
            hasSongs = false;
            return;
        }

        // Wraps from the first song to the last.
        if (position == 0) {
            position = songInfos.size() - 1;
        } else {
            position--;
        }

        setup(position);
        play();
    }

    /**
     * dừng hẳn bài hát lại
     */
    public void stop() {

        if (mediaPlayer != null) {

            // stop followed by reset returns the player to idle, so setup can load a new data
            // source.
            mediaPlayer.stop();
            mediaPlayer.reset();
            state = PLAYER_IDLE;
        }
    }

    /**
     * đối tượng lắng nghe sự kiện play || stop nhạc
     *
     * @param songlistener : đối tượng lắng nghe sự kiện play || stop nhạc
     */
    public void setSonglistener(Songlistener songlistener) {
        this.songlistener = songlistener;
    }

    public static final MusicPlayer getInstance() {

        // Created on the first call and reused after that.
        if (instance == null) {
            instance = new MusicPlayer();
        }

        return instance;
    }

    public ArrayList<Song> getSongInfos() {
        return songInfos;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public int getState() {
        return state;
    }

    public int getPosition() {
        return position;
    }

    public interface Songlistener {

        void setupSong(int position);
        void pauseSong();
    }
}
