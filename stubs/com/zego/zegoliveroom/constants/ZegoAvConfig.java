package com.zego.zegoliveroom.constants;

/** Stand-in for the Zego live-room SDK's video settings of this name: a preset level, then bitrate, size and frame rate. */
public class ZegoAvConfig {
    private final int level;
    private int videoBitrate;
    private int width;
    private int height;
    private int fps;

    public ZegoAvConfig(int level) {
        this.level = level;
    }

    public void setVideoBitrate(int videoBitrate) {
        this.videoBitrate = videoBitrate;
    }

    public void setVideoEncodeResolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setVideoFPS(int fps) {
        this.fps = fps;
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }

    public int getVideoFPS() {
        return fps;
    }
}
