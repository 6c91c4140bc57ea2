/*
 * Abstract playback base that owns a pause-aware watchdog and the shared playing and paused flags.
 * startPauseMonitor runs a Timer task that treats paused time as activity and asks the
 * PlaybackListener to retry after more than 10 seconds without activity. Subclasses stop the
 * watchdog when rendering starts or on release. setPlayback, pause and resume only flip flags that
 * the task reads on its timer thread.
 */
package com.lorrenia.ktvlib.stream;

import android.os.SystemClock;

import com.lorrenia.framework.utils.Logger2;

import java.util.Timer;
import java.util.TimerTask;

public abstract class PlaybackController {

    protected PlaybackListener listener;

    private TimerTask monitorTask;
    private Timer timer;
    private long lastActiveTime = -1;

    protected boolean paused = false;

    protected void stopPauseMonitor() {
        if (monitorTask != null) {
            monitorTask.cancel();
            monitorTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    // Every 2 seconds, requests a retry once playback has been inactive (and not paused) for over 10 seconds.
    public void startPauseMonitor() {
        // Cancels any previous timer first, so repeated starts never leave two monitors on this
        // instance.
        stopPauseMonitor();
        lastActiveTime = SystemClock.elapsedRealtime();
        timer = new Timer();

        monitorTask = new TimerTask() {
            @Override
            public void run() {
                Logger2.e("PSiRoomController", "mPauseMonitor : " + paused);
                if (paused) {
                    // While paused, the clock is kept fresh, so a long pause does not trigger a
                    // retry as soon as playback resumes.
                    lastActiveTime = SystemClock.elapsedRealtime();
                } else {
                    // Whole seconds, truncated: 10.9 s gives 10 and does not retry. With ticks
                    // every 2 s from the start, the first retry fires on the 12 s tick.
                    int duration = (int) ((SystemClock.elapsedRealtime() - lastActiveTime) / 1000);
                    if (duration > 10) {
                        if (listener != null) {
                            // Reset before onRetry, so the next retry needs another full stretch
                            // of more than 10 s without activity.
                            lastActiveTime = SystemClock.elapsedRealtime();
                            listener.onRetry(new RoomTypeInfo(getRoomType()));
                        }
                    }
                }
            }
        };
        timer.schedule(monitorTask, 0, 2000);
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public interface PlaybackListener {
        void onRenderingStart(RoomTypeInfo info);

        void onPlayingChanged(boolean b);

        void onBufferingStart();

        void onBufferingEnd();

        void onStop(RoomTypeInfo info);

        void onRetry(RoomTypeInfo info);
    }

    public abstract void start(StreamEngine engine, String streamName, long delay);

    private boolean playing = true;

    public void setPlayback(boolean playbackControl, boolean play, Object... inputs) {
        // play sets both flags here; playbackControl and inputs are left to subclasses.
        playing = play;
        paused = !play;
    }

    public boolean getPlaying() {
        return playing;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public abstract void release();

    public abstract long getPlayPosition();

    public abstract long getPlayerContext();

    public abstract String getRoomType();
}
