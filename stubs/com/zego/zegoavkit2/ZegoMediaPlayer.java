package com.zego.zegoavkit2;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Stand-in for the Zego AV kit's media player (the kit and its native engine are not served by any
 * registry): it plays nothing, but keeps a file's state as a player would (loaded, playing,
 * paused, stopped), its duration (read from the file where Android can) and a position that runs
 * with the clock while it plays, its volume, and tells the callback of each change.
 */
public class ZegoMediaPlayer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IZegoMediaPlayerWithIndexCallback callback;
    private int index;
    private String path;
    private long duration;
    private long position;
    private long startedAt = -1;
    private int volume = 100;

    public void init(int type, int index) {
        this.index = index;
    }

    public void setEventWithIndexCallback(IZegoMediaPlayerWithIndexCallback callback) {
        this.callback = callback;
    }

    /** Starts the file; a file that can't be read reports onPlayError. */
    public void start(String path, boolean repeat) {
        this.path = path;
        position = 0;
        duration = readDuration(path);
        if (duration < 0) {
            startedAt = -1;
            report(c -> c.onPlayError(-1, index));
            return;
        }
        startedAt = SystemClock.elapsedRealtime();
        report(c -> {
            c.onLoadComplete(index);
            c.onPlayStart(index);
        });
    }

    public void pause() {
        if (startedAt >= 0) {
            position = getCurrentDuration();
            startedAt = -1;
            report(c -> c.onPlayPause(index));
        }
    }

    public void resume() {
        if (startedAt < 0 && path != null) {
            startedAt = SystemClock.elapsedRealtime();
            report(c -> c.onPlayResume(index));
        }
    }

    public void stop() {
        if (path != null) {
            path = null;
            startedAt = -1;
            position = 0;
            report(c -> c.onPlayStop(index));
        }
    }

    public void seekTo(long millisecond) {
        position = Math.max(0, Math.min(millisecond, duration));
        if (startedAt >= 0) {
            startedAt = SystemClock.elapsedRealtime();
        }
        report(c -> c.onSeekComplete(0, position, index));
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public long getDuration() {
        return Math.max(duration, 0);
    }

    public long getCurrentDuration() {
        long now = startedAt >= 0 ? position + SystemClock.elapsedRealtime() - startedAt : position;
        return Math.min(now, getDuration());
    }

    private static long readDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? 0 : Long.parseLong(value);
        } catch (RuntimeException e) {
            return new java.io.File(path).isFile() ? 0 : -1;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private interface Report {
        void to(IZegoMediaPlayerWithIndexCallback callback);
    }

    private void report(Report report) {
        handler.post(() -> {
            if (callback != null) {
                report.to(callback);
            }
        });
    }
}
