package com.lorrenia.livelib.room.sdk.zego;

import com.lorrenia.quasato.audio.parms.effect.AEParam;

import java.util.HashSet;
import java.util.Set;

/**
 * The accompaniment's effect (its pitch shift) before the Zego engine mixes it: the media players
 * attached by index and the effect chosen (its engine id) with its parameters.
 */
public class ZegoMediaPlayerPreProcess {
    private final Set<Integer> players = new HashSet<>();
    private int fxId;
    private AEParam param;

    public void attachPlayer(int index) {
        players.add(index);
    }

    public void detachPlayer(int index) {
        players.remove(index);
    }

    public void onFxSelect(int fxId, AEParam param) {
        this.fxId = fxId;
        this.param = param;
    }

    public void release() {
        players.clear();
        param = null;
    }
}
