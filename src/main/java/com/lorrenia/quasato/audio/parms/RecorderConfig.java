/*
 * Holds the settings in plain fields whose setters each return this, so a config is built in one
 * chain such as create().setWidth(720).setHeight(1280).setVideoEnabled(false); values are stored
 * as given, without checks.
 */
package com.lorrenia.quasato.audio.parms;

/**
 * The video side of a recording: output size, rotation, flip mode, whether video is recorded, and
 * the encoder's bit rate (bits/s) and video type. Built with {@link #create()} and chained setters.
 */
public class RecorderConfig {

    private int width;
    private int height;
    private int rotation;
    private int flipMode;
    /**
     * The only field that does not start at zero: a config that never calls setVideoEnabled(false)
     * records video, while width, height, rotation, flip mode, bit rate and video type stay 0
     * until set.
     */
    private boolean videoEnabled = true;
    private int bitRate;
    private int videoType;

    /**
     * Same as the constructor; it lets a setter chain start without new.
     */
    public static RecorderConfig create() {
        return new RecorderConfig();
    }

    public int getWidth() {
        return width;
    }

    public RecorderConfig setWidth(int width) {
        this.width = width;
        return this;
    }

    public int getHeight() {
        return height;
    }

    public RecorderConfig setHeight(int height) {
        this.height = height;
        return this;
    }

    public int getRotation() {
        return rotation;
    }

    public RecorderConfig setRotation(int rotation) {
        this.rotation = rotation;
        return this;
    }

    public int getFlipMode() {
        return flipMode;
    }

    public RecorderConfig setFlipMode(int flipMode) {
        this.flipMode = flipMode;
        return this;
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    public RecorderConfig setVideoEnabled(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
        return this;
    }

    public int getBitRate() {
        return bitRate;
    }

    public RecorderConfig setBitRate(int bitRate) {
        this.bitRate = bitRate;
        return this;
    }

    public int getVideoType() {
        return videoType;
    }

    public RecorderConfig setVideoType(int videoType) {
        this.videoType = videoType;
        return this;
    }
}
