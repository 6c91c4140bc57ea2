/*
 * Carries a recording's audio format and file paths in mutable fields that start with defaults.
 * create() returns a fresh instance, and void setters change one field at a time, so unlike the
 * other parameter builders these calls do not chain.
 */
package com.lorrenia.quasato.audio;

/**
 * What a voice-room recording is started with (SMVoiceRoomServiceImpl.startRecord): the audio
 * format and the files that it writes or reads (empty: none).
 */
public class SMRecordParams {
    private boolean reverb;
    private double rate;
    /**
     * The defaults give 44100 Hz stereo with 256-frame buffers. None of the setters checks its
     * value.
     */
    private int sampleRate = 44100;
    private int framesPerBuffer = 256;
    private int channelCount = 2;
    private String outputPath = "";
    private String vocalPath = "";
    private String accompanyPath = "";
    private String guidePath = "";
    private String mixPath = "";

    /**
     * Apart from the defaults set on the fields, reverb starts false and rate starts at 0.0.
     */
    public static SMRecordParams create() {
        return new SMRecordParams();
    }

    public void setReverb(boolean reverb) {
        this.reverb = reverb;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setFramesPerBuffer(int framesPerBuffer) {
        this.framesPerBuffer = framesPerBuffer;
    }

    public void setChannelCount(int channelCount) {
        this.channelCount = channelCount;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public void setVocalPath(String vocalPath) {
        this.vocalPath = vocalPath;
    }

    public void setAccompanyPath(String accompanyPath) {
        this.accompanyPath = accompanyPath;
    }

    public void setGuidePath(String guidePath) {
        this.guidePath = guidePath;
    }

    public void setMixPath(String mixPath) {
        this.mixPath = mixPath;
    }
}
