package com.lorrenia.chatlib.voice.player;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;

import com.lorrenia.framework.App;
import com.lorrenia.framework.utils.Logger2;

import java.io.IOException;

/**
 * Plays one voice message at a time with Android's MediaPlayer: a new message stops the one
 * playing; pausing keeps the place, so that play() goes on from it.
 */
public class BaseVoicePlayer {

    private static final String TAG = "BaseVoicePlayer";

    /** The message that is playing or paused, null when none. */
    protected Uri playingUri;

    private Uri url;
    private MediaPlayer player;
    private boolean prepared;
    private int bufferedPercentage;
    private int startPosition;
    private VoicePlayerCallbacks.ProgressCallback progressCallback;

    public void setProgressCallback(VoicePlayerCallbacks.ProgressCallback callback) {
        progressCallback = callback;
    }

    /** The message that play() plays next. */
    public void setUrl(Uri uri) {
        url = uri;
    }

    /** Plays the message set by setUrl, from where it was paused or sought to. */
    public void play() {
        if (url == null) {
            return;
        }
        if (player != null && url.equals(playingUri)) {
            if (prepared && !player.isPlaying()) {
                player.start();
            }
            return;
        }
        play(url);
    }

    public void play(Uri uri) {
        release();
        url = uri;
        playingUri = uri;
        bufferedPercentage = 0;
        MediaPlayer mediaPlayer = new MediaPlayer();
        player = mediaPlayer;
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .setUsage(AudioAttributes.USAGE_MEDIA).build());
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            if (startPosition > 0) {
                mp.seekTo(startPosition);
                startPosition = 0;
            }
            mp.start();
        });
        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> {
            bufferedPercentage = percent;
            if (progressCallback != null) {
                progressCallback.onProgress(percent);
            }
        });
        mediaPlayer.setOnCompletionListener(mp -> stop());
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            Logger2.e(TAG, "play failed " + what + " " + extra);
            stop();
            return true;
        });
        try {
            mediaPlayer.setDataSource(App.INSTANCE, uri);
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            Logger2.e(TAG, "cannot play " + uri + ": " + e);
            stop();
        }
    }

    public void pause() {
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
        }
    }

    /** Moves the playing message to position (ms); a message not started yet starts there. */
    public void seekTo(int position) {
        if (player != null && prepared) {
            player.seekTo(position);
        } else {
            startPosition = position;
        }
    }

    public void stop() {
        release();
        playingUri = null;
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    public int getDuration() {
        return player != null && prepared ? player.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return player != null && prepared ? player.getCurrentPosition() : 0;
    }

    public int getBufferedPercentage() {
        return bufferedPercentage;
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }
}
