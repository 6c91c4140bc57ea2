/*
 * Collects a take's settings in plain private fields that the recording flow fills one setter at a
 * time, and most fields have a setter but no getter. The effect and equalizer types are never
 * null, because their setters turn null into NONE and EQ_NONE. The custom reverb, key change and
 * custom equalizer values live in objects made with the entry. The effect lookups hand out those
 * same objects, so callers change those values in place rather than through setters.
 */
package com.lorrenia.quasato.audio.parms;

import com.lorrenia.quasato.audio.SMKeyChange;
import com.lorrenia.quasato.audio.effect.AudioEffectType;
import com.lorrenia.quasato.audio.parms.effect.AECustomParam;
import com.lorrenia.quasato.audio.parms.effect.AEParam;
import com.lorrenia.quasato.audio.parms.effect.AEToneShiftParam;
import com.lorrenia.quasato.audio.parms.effect.EqCustomParam;
import com.lorrenia.quasato.video.model.RecordFilterBean;

import java.util.ArrayList;

/**
 * The parameters a recording was made with, stored as JSON with the recording: the singer's
 * avatar and the accompaniment source; for a take that is composed later (TweetPublisher) also its
 * sources (accompaniment, guide, vocal), video, key changes, vocal effect and equalizer with their
 * values, volumes, latencies, score and filters.
 */
public class RecordEntry implements java.io.Serializable {

    private String avatar;
    private SMSourceParam sourceParam;

    /**
     * The three sources are stored by reference, and SMSourceParam's setters return the same
     * object, so a caller that keeps building a source after passing it in also changes what this
     * entry holds; of the three, only vocalParam can be read back here.
     */
    private SMSourceParam bgmParam;
    private SMSourceParam guideParam;
    private SMSourceParam vocalParam;
    private String filesDir;
    private String videoPath;
    private int videoRotate;
    private String cameraResolution;
    private int filterType;
    /**
     * Holds the caller's list itself, not a copy, so later adds or removals on that list show
     * here; null is kept as null.
     */
    private ArrayList<SMKeyChange> keyChanges;
    /**
     * Starts at NONE and setEffectType keeps it non-null, so getEffectType can be compared or
     * switched on without a null check.
     */
    private AudioEffectType effectType = AudioEffectType.NONE;
    /**
     * Created with the entry and never replaced in this class; getEffectParam(CUSTOM) returns this
     * same object, so reverb values set on the returned object are the ones stored.
     */
    private AECustomParam customParam = new AECustomParam();
    /**
     * Shared by getEffectParam(TONESHIFT) and getToneShiftParam, which both return this one
     * object.
     */
    private AEToneShiftParam toneShiftParam = new AEToneShiftParam();
    /**
     * Has no getter here; setEqType maps null to EQ_NONE, so it always holds a preset.
     */
    private AudioEffectType eqType = AudioEffectType.EQ_NONE;
    /**
     * Returned by getEqParam(EQ_CUSTOM); its setParams copies the array and turns null into an
     * empty one.
     */
    private EqCustomParam eqCustomParam = new EqCustomParam();
    private int bgmVolume;
    private int guideVolume;
    private int vocalVolume;
    private int adjustLatency;
    private int hardwareLatency;
    private boolean plugHeadphone;
    private boolean earBackEnable;
    private boolean noiseReductionEnable;
    private long bgmStartTime;
    private long bgmEndTime;
    private String userName;
    private boolean needScore;
    private int score;
    private int grade;
    private int userSentences;
    private int lyricSentences;
    private double loudness;
    private double vocalLoudness;
    private float volumeGain;
    private long durationTime;
    private boolean beautyEnabled;
    private String recordType;
    private float unsungRatio;
    private int vocalStartTime;
    private int vocalEndTime;
    private boolean hasVoiceFirstFewSentences;
    private RecordFilterBean filter;
    private RecordFilterBean beauty;
    /** The microphone the take was sung into (its type, -1 for none known), and its level, delay and volumes. */
    private int micType = -1;
    private int micLevel;
    private long micDelay;
    private int micVolume;
    private int monitorVolume;

    public int getScore() {
        return score;
    }

    /**
     * This class has no setters for the mic fields, so on an entry built here they stay at their
     * defaults: -1 for the type, and 0 for level, delay and volumes.
     */
    public int getMicType() {
        return micType;
    }

    public int getMicLevel() {
        return micLevel;
    }

    public long getMicDelay() {
        return micDelay;
    }

    public int getMicVolume() {
        return micVolume;
    }

    public int getMonitorVolume() {
        return monitorVolume;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public SMSourceParam getSourceParam() {
        return sourceParam;
    }

    public void setSourceParam(SMSourceParam sourceParam) {
        this.sourceParam = sourceParam;
    }

    public void setBgmParam(SMSourceParam bgmParam) {
        this.bgmParam = bgmParam;
    }

    public void setGuideParam(SMSourceParam guideParam) {
        this.guideParam = guideParam;
    }

    public SMSourceParam getVocalParam() {
        return vocalParam;
    }

    public void setVocalParam(SMSourceParam vocalParam) {
        this.vocalParam = vocalParam;
    }

    public void setFilesDir(String filesDir) {
        this.filesDir = filesDir;
    }

    /** The take's media file (its video, for a video take). */
    public String getMediaPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void setVideoRotate(int videoRotate) {
        this.videoRotate = videoRotate;
    }

    public void setCameraResolution(String cameraResolution) {
        this.cameraResolution = cameraResolution;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    public void setKeyChanges(ArrayList<SMKeyChange> keyChanges) {
        this.keyChanges = keyChanges;
    }

    /** The vocal effect. */
    public AudioEffectType getEffectType() {
        return effectType;
    }

    public void setEffectType(AudioEffectType effectType) {
        this.effectType = effectType == null ? AudioEffectType.NONE : effectType;
    }

    /**
     * The values that an effect of this type runs with here: the custom reverb's and the key
     * change's are kept; the other effects take none (a plain AEParam).
     */
    public AEParam getEffectParam(AudioEffectType type) {
        // Enum constants are compared by identity. A null type matches neither branch and gets a
        // plain AEParam; for example, NONE also gets a new empty AEParam, while CUSTOM gets the
        // stored reverb values.
        if (type == AudioEffectType.CUSTOM) {
            return customParam;
        }
        if (type == AudioEffectType.TONESHIFT) {
            return toneShiftParam;
        }
        // A new object on each call, so anything done to it is not kept by the entry.
        return new AEParam();
    }

    /** The key change applied to the accompaniment. */
    public AEToneShiftParam getToneShiftParam() {
        // Same object that getEffectParam(TONESHIFT) gives, so a shift of +2 set through either
        // one is seen by both.
        return toneShiftParam;
    }

    /** The equalizer's values for this type: the custom band gains are kept; other presets take none. */
    public AEParam getEqParam(AudioEffectType type) {
        // Only EQ_CUSTOM reaches the stored gains; EQ_NONE or null gets a fresh, empty AEParam
        // that the entry does not keep.
        return type == AudioEffectType.EQ_CUSTOM ? eqCustomParam : new AEParam();
    }

    public void setEqType(AudioEffectType eqType) {
        this.eqType = eqType == null ? AudioEffectType.EQ_NONE : eqType;
    }

    public void setBgmVolume(int bgmVolume) {
        this.bgmVolume = bgmVolume;
    }

    public void setGuideVolume(int guideVolume) {
        this.guideVolume = guideVolume;
    }

    public void setVocalVolume(int vocalVolume) {
        this.vocalVolume = vocalVolume;
    }

    public void setAdjustLatency(int adjustLatency) {
        this.adjustLatency = adjustLatency;
    }

    public void setHardwareLatency(int hardwareLatency) {
        this.hardwareLatency = hardwareLatency;
    }

    public void setPlugHeadphone(boolean plugHeadphone) {
        this.plugHeadphone = plugHeadphone;
    }

    public void setEarBackEnable(boolean earBackEnable) {
        this.earBackEnable = earBackEnable;
    }

    public void setNoiseReductionEnable(boolean noiseReductionEnable) {
        this.noiseReductionEnable = noiseReductionEnable;
    }

    public void setBgmStartTime(long bgmStartTime) {
        this.bgmStartTime = bgmStartTime;
    }

    public void setBgmEndTime(long bgmEndTime) {
        this.bgmEndTime = bgmEndTime;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setNeedScore(boolean needScore) {
        this.needScore = needScore;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public void setUserSentences(int userSentences) {
        this.userSentences = userSentences;
    }

    public void setLyricSentences(int lyricSentences) {
        this.lyricSentences = lyricSentences;
    }

    public void setLoudness(double loudness) {
        this.loudness = loudness;
    }

    public void setVocalLoudness(double vocalLoudness) {
        this.vocalLoudness = vocalLoudness;
    }

    public void setVolumeGain(float volumeGain) {
        this.volumeGain = volumeGain;
    }

    public void setDurationTime(long durationTime) {
        this.durationTime = durationTime;
    }

    public void setBeautyEnabled(boolean beautyEnabled) {
        this.beautyEnabled = beautyEnabled;
    }

    public void setRecordType(String recordType) {
        this.recordType = recordType;
    }

    public void setUnsungRatio(float unsungRatio) {
        this.unsungRatio = unsungRatio;
    }

    public void setVocalStartTime(int vocalStartTime) {
        this.vocalStartTime = vocalStartTime;
    }

    public void setVocalEndTime(int vocalEndTime) {
        this.vocalEndTime = vocalEndTime;
    }

    public void setHasVoiceFirstFewSentences(boolean hasVoiceFirstFewSentences) {
        this.hasVoiceFirstFewSentences = hasVoiceFirstFewSentences;
    }

    /**
     * The filter and beauty beans are kept by reference, like the sources and key changes.
     */
    public void setFilter(RecordFilterBean filter) {
        this.filter = filter;
    }

    public void setBeauty(RecordFilterBean beauty) {
        this.beauty = beauty;
    }
}
