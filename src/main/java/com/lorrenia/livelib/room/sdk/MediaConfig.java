package com.lorrenia.livelib.room.sdk;

public class MediaConfig {
    public int audioBitrate = 5000;
    public int audioChannels = 2;
    public int audioSampleRate = 44100;
    private boolean enabled;
    private int fpsFallback = 0;
    private int fpsTarget = 0;
    public int dropCount = 0;
    public int flagValue = 0;
    public String label = "";
    public int lowFps = 24;
    public int maxFps = 60;
    public int minFps = 40;
    private int depthOverride = 0;
    private int heightOverride = 0;
    private int widthOverride = 0;
    private int defaultDepth = 800;
    private int defaultHeight = 640;
    private int defaultWidth = 352;
    public int outputSampleRate = 48000;
    public int retryCount = 0;
    public int reconnectIntervalMs = 3000;
    public int videoQuality = 100;

    public boolean checkEnabled(boolean toggle) {
        boolean matches = false;
        if (toggle && this.depthOverride > 0 && this.heightOverride > 0 && this.widthOverride > 0) {
            this.enabled = true;
        } else {
            this.enabled = false;
        }
        if (toggle == this.enabled) {
            matches = true;
        }
        return matches;
    }

    public void setDefaultSize(int width, int height, int depth) {
        if (width > 0 && height > 0 && depth > 0) {
            this.defaultWidth = width;
            this.defaultHeight = height;
            this.defaultDepth = depth;
        }
    }

    public void setOverrideSize(int width, int height, int depth) {
        if (width > 0 && height > 0 && depth > 0) {
            this.widthOverride = width;
            this.heightOverride = height;
            this.depthOverride = depth;
        }
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public int getWidth() {
        if (this.enabled && this.widthOverride > 0) {
            return this.widthOverride;
        }
        return this.defaultWidth;
    }

    public int getHeight() {
        if (this.enabled && this.heightOverride > 0) {
            return this.heightOverride;
        }
        return this.defaultHeight;
    }

    public int getDepth() {
        if (this.enabled && this.depthOverride > 0) {
            return this.depthOverride;
        }
        return this.defaultDepth;
    }

    public void setFallbackFps(int fps) {
        this.fpsFallback = fps;
    }

    public void setTargetFps(int fps) {
        this.fpsTarget = fps;
    }

    public int getFps() {
        return this.enabled ? this.fpsTarget : this.fpsFallback;
    }
}
