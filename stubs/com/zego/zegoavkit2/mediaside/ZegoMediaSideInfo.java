package com.zego.zegoavkit2.mediaside;

import java.nio.ByteBuffer;

/**
 * Stand-in for the Zego AV kit's media side info (data sent inside a stream): keeps its flags and
 * callback; with no stream leaving this machine, what is sent reaches no one.
 */
public class ZegoMediaSideInfo {
    private IZegoMediaSideCallback callback;
    private boolean start;
    private int sent;

    public void setZegoMediaSideCallback(IZegoMediaSideCallback callback) {
        this.callback = callback;
    }

    public void setMediaSideFlags(boolean start, boolean onlyAudioPublish, int channel) {
        this.start = start;
    }

    public void setMediaSideFlags(boolean start, boolean onlyAudioPublish, int mediaInfoType, int seiSendType, int channel) {
        this.start = start;
    }

    public void sendMediaSideInfo(ByteBuffer data, int length, boolean packet, int channel) {
        if (start) {
            sent++;
        }
    }
}
