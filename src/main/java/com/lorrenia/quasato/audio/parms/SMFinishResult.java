package com.lorrenia.quasato.audio.parms;

/**
 * What finishing a recording gave: the recorded length (ms), the flag it was finished with, and
 * what the engine measured of the voice: the gain to apply to it, its loudness, the sentences
 * sung (all, and among the first few), the share of the song not sung, and when the voice was
 * first and last heard (ms).
 */
public class SMFinishResult {

    private final long duration;
    private final int finishFlag;
    private final float audioVoiceGain;
    private final double vocalLoudness;
    private final int singedValidSentenceNum;
    private final int firstFewValidSentNum;
    private final float notSingRate;
    private final int voiceStartTimeMs;
    private final int voiceEndTimeMs;

    public SMFinishResult(long duration, int finishFlag, float audioVoiceGain, double vocalLoudness,
                          int singedValidSentenceNum, int firstFewValidSentNum, float notSingRate,
                          int voiceStartTimeMs, int voiceEndTimeMs) {
        this.duration = duration;
        this.finishFlag = finishFlag;
        this.audioVoiceGain = audioVoiceGain;
        this.vocalLoudness = vocalLoudness;
        this.singedValidSentenceNum = singedValidSentenceNum;
        this.firstFewValidSentNum = firstFewValidSentNum;
        this.notSingRate = notSingRate;
        this.voiceStartTimeMs = voiceStartTimeMs;
        this.voiceEndTimeMs = voiceEndTimeMs;
    }

    public long getDuration() {
        return duration;
    }

    public int getFinishFlag() {
        return finishFlag;
    }

    public float getAudioVoiceGain() {
        return audioVoiceGain;
    }

    public double getVocalLoudness() {
        return vocalLoudness;
    }

    public int getSingedValidSentenceNum() {
        return singedValidSentenceNum;
    }

    public int getFirstFewValidSentNum() {
        return firstFewValidSentNum;
    }

    public float getNotSingRate() {
        return notSingRate;
    }

    public int getVoiceStartTimeMs() {
        return voiceStartTimeMs;
    }

    public int getVoiceEndTimeMs() {
        return voiceEndTimeMs;
    }
}
