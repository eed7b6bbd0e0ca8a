/*
 * Plays a list of audio file paths in order and loops back to the first after the last, keeping
 * one MediaPlayer at a time. prepareMediaPlayer releases any earlier player and prepares the
 * current track synchronously; its completion listener calls playNext, which advances
 * currentTrackIndex modulo the list size and then prepares and starts the new track.
 * setMP3FilePaths copies the list and rewinds to the first track, but a player that is already
 * prepared stays as it is.
 */
package com.elnelor.common;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MP3Player {
    private MediaPlayer mediaPlayer;
    private List<String> mp3FilePaths;
    private int currentTrackIndex;

    public MP3Player() {
        mp3FilePaths = new ArrayList<>();
        currentTrackIndex = 0;
    }

    /**
     * Copies the elements, so later changes to the caller's list have no effect here.
     */
    public void setMP3FilePaths(List<String> filePaths) {
        // 设置MP3文件路径列表
        mp3FilePaths.clear();
        mp3FilePaths.addAll(filePaths);
        currentTrackIndex = 0;
    }

    /**
     * prepare() blocks until the file is ready; context is only passed on to playNext.
     */
    private void prepareMediaPlayer(Context context) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }

        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(mp3FilePaths.get(currentTrackIndex));
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // 播放完成后自动播放下一首
                    playNext(context);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            // A track that can't be opened leaves no player, so play() starts nothing.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void play(Context context) {
        // A new player is prepared only when none exists, so after pause() the same track
        // continues from where it stopped.
        if (mediaPlayer == null || currentTrackIndex >= mp3FilePaths.size()) {
            prepareMediaPlayer(context);
        }

        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void playNext(Context context) {
        // Needs a non-empty list, since the index is taken modulo its size. Example: with 3
        // tracks, index 2 wraps to 0.
        currentTrackIndex = (currentTrackIndex + 1) % mp3FilePaths.size();
        prepareMediaPlayer(context);
        play(context);
    }

    /**
     * Releases the player, so the next play() prepares the current track again from its start.
     */
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
