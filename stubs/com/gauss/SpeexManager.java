/*
 * Stand-in for the Speex voice library's SpeexManager: one player for the whole app that plays a
 * voice clip file through android.media.MediaPlayer. started stays true from startPlay until
 * stopPlay; playing is true while the clip sounds.
 */
package com.gauss;

import android.media.MediaPlayer;

public class SpeexManager {
    private static final SpeexManager INSTANCE = new SpeexManager();
    private MediaPlayer player;
    private volatile boolean started;
    private volatile boolean playing;

    public static SpeexManager getInstance() {
        return INSTANCE;
    }

    public synchronized void startPlay(String path) {
        stopPlay();
        started = true;
        playing = true;
        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playing = false;
            }
        });
        try {
            player.setDataSource(path);
            player.prepare();
            player.start();
        } catch (Exception e) {
            playing = false;
        }
    }

    public synchronized void stopPlay() {
        if (player != null) {
            player.release();
            player = null;
        }
        started = false;
        playing = false;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isPlaying() {
        return playing;
    }
}
