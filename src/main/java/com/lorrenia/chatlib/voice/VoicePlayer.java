/*
 * Wraps BaseVoicePlayer to fan playback state out to two listener lists, posting every dispatch
 * through a Handler created on the constructing thread. The constructor installs one progress
 * callback on the base player that relays each value to progressListeners. play restarts a
 * self-rescheduling ticker that samples duration, position and buffered percentage every 200 ms
 * and sends them to playbackListeners. stop removes that ticker and drops every dispatch still
 * queued on the handler.
 */
package com.lorrenia.chatlib.voice;

import android.net.Uri;
import android.os.Handler;

import com.lorrenia.chatlib.voice.player.BaseVoicePlayer;
import com.lorrenia.chatlib.voice.player.VoicePlayerCallbacks;
import com.lorrenia.framework.utils.ListenerList;
import com.lorrenia.framework.utils.ThreadUtils;

/**
 * 单例语音播放器，向监听者分发播放进度
 */
public class VoicePlayer extends BaseVoicePlayer {
    private ListenerList<VoicePlayerCallbacks.ProgressCallback> progressListeners = new ListenerList<>();
    private ListenerList<PlaybackProgressListener> playbackListeners = new ListenerList<>();
    private static VoicePlayer instance;

    /**
     * Reposts itself before notifying, so a single run keeps a 200 ms chain alive until
     * removeCallbacks breaks it.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            ThreadUtils.postDelayed(this, 200);
            notifyProgress();
        }
    };


    /**
     * Creates the shared instance on the first call; the public constructor can still create
     * further players.
     */
    public static VoicePlayer getInstance() {
        if (instance == null)
            instance = new VoicePlayer();
        return instance;
    }

    /**
     * new Handler() binds to the Looper of the thread that builds the player, so both listener
     * lists are called on that thread.
     */
    private final Handler handler;

    public VoicePlayer() {
        handler = new Handler();
        setProgressCallback(new VoicePlayerCallbacks.ProgressCallback() {
            @Override
            public void onProgress(final int progress) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ListenerList.ListenerIterator iterator = progressListeners.iterator();
                        VoicePlayerCallbacks.ProgressCallback listener;
                        while ((listener = (VoicePlayerCallbacks.ProgressCallback) iterator.next()) != null) {
                            listener.onProgress(progress);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void play(Uri uri) {
        // Removing before running keeps one tick chain; without it each play would add another
        // chain and multiply the update rate.
        ThreadUtils.removeCallbacks(progressRunnable);
        progressRunnable.run();
        super.play(uri);
    }

    public String getUrl() {
        return playingUri == null ? "" : playingUri.toString();
    }


    private void notifyProgress() {
        int duration = getDuration();
        int position = getCurrentPosition();
        int secondary = 0;
        // A position of 0 is reported as 0; otherwise it is pushed one 200 ms tick ahead and
        // capped at the duration, e.g. duration 5000 and position 4900 give 5100, then 5000.
        if (position > 0) {
            position += 200;
            secondary = Math.min(position, duration);
        }
        final int clampedPosition = secondary;
        // This is the buffered percentage, passed as the listener's third argument.
        final int progress = getBufferedPercentage();
        handler.post(new Runnable() {
            @Override
            public void run() {
                ListenerList.ListenerIterator iterator = playbackListeners.iterator();
                PlaybackProgressListener listener;
                // The loop relies on the iterator's next returning null once the listeners run
                // out.
                while ((listener = (PlaybackProgressListener) iterator.next()) !=
                        null) {
                    listener.onPlaybackProgress(clampedPosition, duration, progress);
                }
            }
        });
    }

    public void addProgressListener(VoicePlayerCallbacks.ProgressCallback listener) {
        progressListeners.add(listener);
    }


    public void addPlaybackListener(PlaybackProgressListener listener) {
        playbackListeners.add(listener);
    }

    @Override
    public void stop() {
        stopProgressUpdates();
        super.stop();
    }


    private void stopProgressUpdates() {
        ThreadUtils.removeCallbacks(progressRunnable);
        // Passing null clears all of this handler's pending runnables, including relayed progress
        // values not yet delivered.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Callback interface for listening to playback progress events.
     */
    public interface PlaybackProgressListener {
        /**
         * @param position           The current position of the player.
         * @param duration           The duration of the track.
         * @param bufferedPercentage The player's buffered percentage.
         */
        public void onPlaybackProgress(long position, long duration, float bufferedPercentage);

    }
}
