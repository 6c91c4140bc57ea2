/*
 * Immutable event carrying a live room model together with its list position, both set only
 * through the constructor and never changed afterward.
 */
package com.lorrenia.livelib.event;

import com.lorrenia.quasato.live.model.LiveModel;

public class LiveModelPosition {
    private LiveModel liveModel;
    private int position;

    public LiveModelPosition(LiveModel liveModel, int position) {
        this.liveModel = liveModel;
        this.position = position;
    }

    public LiveModel getLiveModel() {
        return liveModel;
    }

    public int getPosition() {
        return position;
    }
}
