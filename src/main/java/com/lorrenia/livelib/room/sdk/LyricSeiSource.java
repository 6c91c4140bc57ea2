package com.lorrenia.livelib.room.sdk;

import com.alibaba.fastjson.JSONObject;
import com.lorrenia.log.AppLogger;

public class LyricSeiSource implements SeiSource {
    private SeiSourceListener listener;
    private long holdUntilSec;
    private long playStartNanos;
    private long posMs;
    private int state = -1;
    private String songId;

    public static class LyricSnapshot {
        public int act;
        public long pos;
        public String songId;

        public LyricSnapshot(String songId, int act, long pos) {
            this.songId = songId;
            this.act = act;
            this.pos = pos;
        }
    }

    @Override
    public synchronized void setListener(SeiSourceListener listener) {
        this.listener = listener;
    }

    // State: -1 idle, 0 playing, 1 paused, 2 stopped (active until holdUntilSec).
    @Override
    public synchronized boolean isActive() {
        return this.state == 2 ? (System.nanoTime() / 1000000000) < this.holdUntilSec : this.state > -1;
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public JSONObject toJson() {
        JSONObject data = new JSONObject();
        synchronized (this) {
            long delay;
            data.fluentPut("song", this.songId);
            data.fluentPut("act", Integer.valueOf(this.state));
            long pos = this.posMs;
            if (this.state == 0) {
                delay = (System.nanoTime() - this.playStartNanos) / 1000000;
            } else {
                delay = 0;
            }
            data.fluentPut("pos", Long.valueOf(pos + delay));
        }
        return data;
    }

    public LyricSnapshot parseSnapshot(JSONObject data) {
        if (data != null) {
            String songId = data.getString("song");
            Integer act = data.getInteger("act");
            Long pos = data.getLong("pos");
            if (!(songId == null || act == null || pos == null)) {
                return new LyricSnapshot(songId, act, pos);
            }
        }
        return null;
    }

    public boolean play(String songId, long posMs) {
        boolean changed;
        boolean posFlag;
        synchronized (this) {
            int lastState = this.state;
            long lastMs = this.posMs;
            this.songId = songId;
            this.state = 0;
            this.posMs = posMs;
            this.playStartNanos = System.nanoTime();
            changed = lastState != this.state;
            if (changed && this.listener != null) {
                this.listener.onSeiChanged(this);
            }
            posFlag = posMs / 10000 != lastMs / 10000;
        }
        if (changed || posFlag) {
            AppLogger.log("LiveStreamSeiLyric", "playing songId:" + songId + ", pos:" + posMs);
        }
        return changed;
    }

    public boolean pause(String songId, long posMs) {
        boolean changed;
        synchronized (this) {
            int lastState = this.state;
            this.songId = songId;
            this.state = 1;
            this.posMs = posMs;
            changed = lastState != this.state;
            if (changed && this.listener != null) {
                this.listener.onSeiChanged(this);
            }
        }
        AppLogger.log("LiveStreamSeiLyric", "pause songId:" + songId + ", pos:" + posMs);
        return changed;
    }

    public boolean stop(String songId, long posMs) {
        boolean changed;
        synchronized (this) {
            int lastState = this.state;
            this.songId = songId;
            this.holdUntilSec = ((System.nanoTime() / 1000000000) + 60);
            this.state = 2;
            this.posMs = posMs;
            changed = lastState != this.state;
            if (changed && this.listener != null) {
                this.listener.onSeiChanged(this);
            }
        }
        AppLogger.log("LiveStreamSeiLyric", "stop songId:" + songId + ", pos:" + posMs);
        return changed;
    }
}
