package com.lorrenia.quasato.audio.parms;

/**
 * Settings that every audio server of the process shares: the OS version, the output stream type,
 * the recorder's channel count and the device adaptation type.
 */
public class GlobParam {

    private static final GlobParam INSTANCE = new GlobParam();

    private int osSdkVersion;
    private int audioStreamType;
    private int recorderChannel;
    private int audioAdaptationType;

    public static GlobParam getInstance() {
        return INSTANCE;
    }

    public int getOSSdkVersion() {
        return osSdkVersion;
    }

    public void setOSSdkVersion(int osSdkVersion) {
        this.osSdkVersion = osSdkVersion;
    }

    public int getAudioStreamType() {
        return audioStreamType;
    }

    public void setAudioStreamType(int audioStreamType) {
        this.audioStreamType = audioStreamType;
    }

    public int getRecorderChannel() {
        return recorderChannel;
    }

    public void setRecorderChannel(int recorderChannel) {
        this.recorderChannel = recorderChannel;
    }

    public int getAudioAdaptationType() {
        return audioAdaptationType;
    }

    public void setAudioAdaptationType(int audioAdaptationType) {
        this.audioAdaptationType = audioAdaptationType;
    }
}
