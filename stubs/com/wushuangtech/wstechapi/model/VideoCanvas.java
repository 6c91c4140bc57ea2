package com.wushuangtech.wstechapi.model;

import android.view.SurfaceView;

/** Stand-in for the TTT RTC SDK's binding of a user's video to a view. */
public class VideoCanvas {
    public final long uid;
    public final int renderMode;
    public final SurfaceView view;

    public VideoCanvas(long uid, int renderMode, SurfaceView view) {
        this.uid = uid;
        this.renderMode = renderMode;
        this.view = view;
    }
}
