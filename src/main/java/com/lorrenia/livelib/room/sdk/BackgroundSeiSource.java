package com.lorrenia.livelib.room.sdk;

import com.alibaba.fastjson.JSONObject;
import com.lorrenia.log.AppLogger;

public class BackgroundSeiSource implements SeiSource {
    private boolean inBackground;
    private SeiSourceListener listener;
    private long holdUntilSec = (System.nanoTime() / 1000000000);

    @Override
    public synchronized void setListener(SeiSourceListener listener) {
        this.listener = listener;
    }

    // Stays active while in background and for a while after returning to foreground.
    @Override
    public synchronized boolean isActive() {
        return this.inBackground || (!this.inBackground && (System.nanoTime() / 1000000000) < this.holdUntilSec);
    }

    @Override
    public JSONObject toJson() {
        JSONObject data = new JSONObject();
        synchronized (this) {
            data.fluentPut("back", Boolean.valueOf(this.inBackground));
        }
        return data;
    }

    @Override
    public int getType() {
        return 1;
    }

    public Boolean parseBackground(JSONObject data) {
        if (data != null) {
            return data.getBoolean("back");
        }
        return null;
    }

    public boolean setBackground(boolean entering) {
        boolean changed;
        synchronized (this) {
            changed = entering != this.inBackground;
            if (entering && !this.inBackground) {
                this.inBackground = true;
                this.holdUntilSec = ((System.nanoTime() / 1000000000) + 1000);
            } else if (!entering && this.inBackground) {
                this.inBackground = false;
                this.holdUntilSec = ((System.nanoTime() / 1000000000) + 20);
            }
            if (changed && this.listener != null) {
                this.listener.onSeiChanged(this);
            }
        }
        AppLogger.log("LiveStreamSeiBackground", "enter background:" + entering + ", insert sei later");
        return changed;
    }
}
