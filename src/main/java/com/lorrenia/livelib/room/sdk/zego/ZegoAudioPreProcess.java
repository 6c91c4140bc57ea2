package com.lorrenia.livelib.room.sdk.zego;

import com.lorrenia.quasato.audio.parms.effect.AEParam;

/**
 * The host's voice effect before the Zego engine publishes it: the effect chosen (its engine id)
 * with its parameters, kept until the instance is dropped.
 */
public class ZegoAudioPreProcess {
    private int fxId;
    private AEParam param;

    public void onFxSelect(int fxId, AEParam param) {
        this.fxId = fxId;
        this.param = param;
    }

    public void deleteInstanceId() {
        fxId = 0;
        param = null;
    }
}
