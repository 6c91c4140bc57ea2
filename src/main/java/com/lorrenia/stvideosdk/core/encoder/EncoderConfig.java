/*
 * Holds five integer encoder settings, each with a setter that returns the same object so that
 * calls can chain from create(). Nothing is validated or derived.
 */
package com.lorrenia.stvideosdk.core.encoder;

public class EncoderConfig {
    /**
     * These fields are package-private, so classes in this package can read them directly. Each
     * one stays 0 until its setter is called.
     */
    int width;
    int height;
    int bitRate;
    int frameRate;
    int iFrameInterval;

    public static EncoderConfig create() {
        return new EncoderConfig();
    }

    public int getWidth() {
        return width;
    }

    public EncoderConfig setWidth(int width) {
        this.width = width;
        return this;
    }

    public int getHeight() {
        return height;
    }

    public EncoderConfig setHeight(int height) {
        this.height = height;
        return this;
    }

    public int getBitRate() {
        return bitRate;
    }

    public EncoderConfig setBitRate(int bitRate) {
        this.bitRate = bitRate;
        return this;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public EncoderConfig setFrameRate(int frameRate) {
        this.frameRate = frameRate;
        return this;
    }

    public int getIFrameInterval() {
        return iFrameInterval;
    }

    public EncoderConfig setIFrameInterval(int iFrameInterval) {
        this.iFrameInterval = iFrameInterval;
        return this;
    }
}
