package com.lorrenia.livelib.room.sdk.zego;

import android.content.Context;

import com.zego.zegoavkit2.ZegoVideoCaptureFactory;

/**
 * The external video capture that the Zego engine publishes: the camera's textures, as the
 * preview renders them, are handed in frame by frame; the latest frame's size and texture are
 * kept for the engine to take.
 */
public class VideoCaptureFactory extends ZegoVideoCaptureFactory {

    /** Where the frames come from: the camera preview's textures. */
    public enum CaptureOrigin {
        CaptureOrigin_CameraTexture
    }

    private final CaptureOrigin origin;
    private Context context;
    private int width;
    private int height;
    private int textureId;
    private long frameCount;

    public VideoCaptureFactory(CaptureOrigin origin) {
        this.origin = origin;
    }

    public void init(Context context) {
        this.context = context != null ? context.getApplicationContext() : null;
    }

    public void onFrameAvailable(int width, int height, int textureId) {
        this.width = width;
        this.height = height;
        this.textureId = textureId;
        frameCount++;
    }
}
