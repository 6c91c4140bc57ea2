package com.zego.zegoavkit2.mixstream;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Zego AV kit's stream mixer (the mix runs on Zego's servers, which can't be had):
 * keeps each task's settings and reports the task's outputs as updated; a task without input
 * streams ends it.
 */
public class ZegoStreamMixer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IZegoMixStreamExCallback callback;
    private ZegoMixStreamConfig running;

    public void setMixStreamExCallback(IZegoMixStreamExCallback callback) {
        this.callback = callback;
    }

    public boolean mixStreamEx(ZegoMixStreamConfig config, String mixStreamID) {
        boolean stop = config.inputStreamList == null || config.inputStreamList.length == 0;
        running = stop ? null : config;
        ZegoMixStreamResultEx result = new ZegoMixStreamResultEx();
        result.outputList = stop ? new ZegoMixStreamOutput[0] : config.outputList;
        handler.post(() -> {
            if (callback != null) {
                callback.onMixStreamExConfigUpdate(0, mixStreamID, result);
            }
        });
        return true;
    }

}
