/*
 * Collects the settings that an audio server is started with in eleven plain fields. Each field is
 * 0, or null for the server type, until its setter is called. Every setter returns this, so a
 * caller can build the whole start configuration as one chain and then pass the object on. Getters
 * read each value back, except the sample format, which only toString reads. No setter validates
 * or converts its argument.
 */
package com.lorrenia.quasato.audio.parms;

/**
 * How to start an audio server: its kind, the stream and device settings, and the buffer and
 * latency it runs with. Setters chain.
 */
public class AudioStartParam {

    /**
     * Stays null until setServerType is called, and nothing here gives it a default.
     */
    private SMAudioServerParam.AudioServerType serverType;
    private int sampleRate;
    private int bufferSize;
    private int latency;
    private int outputMode;
    private int dropFrame;
    private int audioStreamType;
    private int recorderChannel;
    private int audioAdaptationType;
    private int sampleFormat;
    private int adjustLatency;

    public SMAudioServerParam.AudioServerType getServerType() {
        return serverType;
    }

    /**
     * The setters chain, for example new
     * AudioStartParam().setSampleRate(44100).setBufferSize(256).setLatency(0).
     */
    public AudioStartParam setServerType(SMAudioServerParam.AudioServerType serverType) {
        this.serverType = serverType;
        return this;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public AudioStartParam setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
        return this;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public AudioStartParam setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
        return this;
    }

    public int getLatency() {
        return latency;
    }

    /**
     * This value is kept separate from adjustLatency: the class stores both as given and never
     * adds one to the other.
     */
    public AudioStartParam setLatency(int latency) {
        this.latency = latency;
        return this;
    }

    public int getOutputMode() {
        return outputMode;
    }

    public AudioStartParam setOutputMode(int outputMode) {
        this.outputMode = outputMode;
        return this;
    }

    public int getDropFrame() {
        return dropFrame;
    }

    public AudioStartParam setDropFrame(int dropFrame) {
        this.dropFrame = dropFrame;
        return this;
    }

    public int getAudioStreamType() {
        return audioStreamType;
    }

    public AudioStartParam setAudioStreamType(int audioStreamType) {
        this.audioStreamType = audioStreamType;
        return this;
    }

    public int getRecorderChannel() {
        return recorderChannel;
    }

    public AudioStartParam setRecorderChannel(int recorderChannel) {
        this.recorderChannel = recorderChannel;
        return this;
    }

    public int getAudioAdaptationType() {
        return audioAdaptationType;
    }

    public AudioStartParam setAudioAdaptationType(int audioAdaptationType) {
        this.audioAdaptationType = audioAdaptationType;
        return this;
    }

    /** The sample format (2: 16-bit PCM). */
    public AudioStartParam setSampleFormat(int sampleFormat) {
        this.sampleFormat = sampleFormat;
        return this;
    }

    /** The user's (or the device table's) correction of the latency, ms. */
    public int getAdjustLatency() {
        return adjustLatency;
    }

    /**
     * The value can be negative, because it is stored unchecked.
     */
    public AudioStartParam setAdjustLatency(int adjustLatency) {
        this.adjustLatency = adjustLatency;
        return this;
    }

    @Override
    public String toString() {
        // Prints all eleven fields. recorderChannel appears under the label channels, and
        // audioStreamType and audioAdaptationType appear as streamType and adaptationType, so
        // search logs for those labels.
        return "AudioStartParam{serverType=" + serverType + ", sampleRate=" + sampleRate
                + ", channels=" + recorderChannel + ", sampleFormat=" + sampleFormat + ", bufferSize=" + bufferSize
                + ", streamType=" + audioStreamType + ", adaptationType=" + audioAdaptationType
                + ", latency=" + latency + ", adjustLatency=" + adjustLatency + ", outputMode=" + outputMode
                + ", dropFrame=" + dropFrame + "}";
    }
}
