/*
 * Holds the state of one recording session as a serializable set of mostly public fields. These
 * cover the working directory, the audio, video, record and vocal files, the instrumental and
 * guide paths, the time range, key changes, flags, score data and integer record states.
 * setInstrumentalPaths delegates to setFilePaths, which delegates to setRecordDir. Each of these
 * calls therefore also resets the directory, the fixed file names and the record state.
 */
package com.lorrenia.quasato.controller;

import android.text.TextUtils;

import com.lorrenia.quasato.audio.SMKeyChange;
import com.lorrenia.quasato.audio.SMRecordParams;
import com.lorrenia.quasato.audio.effect.AudioEffectType;
import com.lorrenia.quasato.video.filter.FilterType;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class RecordSession implements Serializable {
    public static final String TAG = RecordSession.class.getSimpleName();
    public SMRecordParams mRecordParams;

    /**
     * originalPath serves both as the record file (curFileB) and as instrumentalPath.
     */
    public void setInstrumentalPaths(String dir, boolean needDecrypt, String originalPath, String decodedPath, String resampledPath, String vocalPath, String guidePath, String resampledGuidePath) {
        setFilePaths(dir, originalPath, needDecrypt, vocalPath);
        this.instrumentalPath = originalPath;
        decodedInstrumentalPath = decodedPath;
        resampledInstrumentalPath = resampledPath;
        decodedGuidePath = guidePath;
        this.resampledGuidePath = resampledGuidePath;
    }

    public void setFilePaths(String dir, String recordPath, boolean needDecrypt, String vocalPath) {
        setRecordDir(dir, recordPath);
        this.needDecrypt = needDecrypt;
        // An empty or null vocal path leaves curFileC as it was rather than clearing it.
        if (!TextUtils.isEmpty(vocalPath))
            this.curFileC = new File(vocalPath);
    }

    /**
     * Creates the directory if it is missing and points the audio and video files at fixed names
     * inside it, so sessions in the same directory share those files. The record state also
     * returns to -1.
     */
    public void setRecordDir(String dir, String filePath) {
        this.curFileB = new File(filePath);
        this.recordDir = new File(dir);
        if (!this.recordDir.exists()) {
            this.recordDir.mkdirs();
        }
        this.curAudioFile = new File(dir, "audio_voice_as.wav");
        this.curVideoFile = new File(dir, "video.mp4");
        mRecordState = -1;
    }

    public File curAudioFile;
    public File curVideoFile;
    public File curFileB;
    public File curFileC;


    public String instrumentalPath;
    public String decodedInstrumentalPath;
    public String resampledInstrumentalPath;
    public String decodedGuidePath;

    public String resampledGuidePath;
    public boolean fastPublishEnable, assembleMixEnable;
    public long start, end;
    public ArrayList<SMKeyChange> keyChanges;
    public boolean needDecrypt;

    public File recordDir;
    /**
     * Starts at -1 and is reset to -1 by setRecordDir. isRecording treats only 1 and 2 as active.
     */
    private int mRecordState = -1;
    /**
     * Uses the same convention, read by isVoiceRecording, where only 1 and 2 count as active.
     */
    private int mRecordVoiceState = -1;
    /**
     * Both the record type and the media type are "audio" until set.
     */
    private String mRecordType = "audio";
    private String mMediaType = "audio";
    public void setMediaType(String mediaType) {
        this.mMediaType = mediaType;
    }

    public void setRecordType(String recordType) {
        this.mRecordType = recordType;
    }

    public int getRecordState() {
        return mRecordState;
    }

    public boolean isRecording() {
        return (mRecordState == 1 || mRecordState == 2);
    }

    public void setRecordState(int record_state) {
        this.mRecordState = record_state;
    }

    public int getRecordVoiceState() {
        return mRecordVoiceState;
    }

    public void setRecordVoiceState(int record_state) {
        this.mRecordVoiceState = record_state;
    }

    public boolean isVoiceRecording() {
        return (mRecordVoiceState == 1 || mRecordVoiceState == 2);
    }
    public void setStartEnd(long startNow, long endNow) {
        this.start = startNow;
        this.end = endNow;
    }

    private boolean isNeedScore;
    private int score;
    private int grade;
    private int userSentences;
    private int lyricSentences;    // 歌词句数


    private long starTime = 0;
    /**
     * These fields are package-private, so only code in this package reads or writes them.
     */
    long latency;
    long hardwareLatency;
    AudioEffectType effectType = AudioEffectType.NONE;

    HashMap<Integer, Integer> volumeMap = new HashMap<>();

    private FilterType filterType;
    private String playerAUrl;
    private String playerBUrl;
    private int player = 0;

    private String cameraResolution;
    private String collaboratorUserName;
    private int mRecordOrientation;



    public long getStarTime() {
        return this.starTime;
    }

    /**
     * The setter is package-private while the getter is public, so only this package can change
     * the value.
     */
    void setStarTime(long startTime) {
        this.starTime = startTime;
    }



}
