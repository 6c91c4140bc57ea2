/*
 * Tracks one mode's result in the distortion tool: a fixed mode and folder, plus a quality and a
 * start time that are set as takes are kept. The audio format is looked up in DistortionModeBean
 * by the mode number on each call, and file paths are built from the folder and the mode. Being
 * Parcelable lets a list of these go as an extra to SMDistortionService, which reads the mode,
 * quality and start time.
 */
package com.lorrenia.recorder.recorderlib.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorrenia.recorderinterfacelib.bean.DistortionModeBean;

import java.io.File;

/**
 * One mode's take in the distortion tool: the mode (DistortionModeBean's number, with its sample
 * rate and channel count), the file that a run records into (temp) and the best take kept (wav),
 * in the folder that the tool gives, with the best take's quality and its start time.
 */
public class DistortionResultInfo implements Parcelable {

    private final int mode;
    private final String dirPath;
    /**
     * Stays -1 until a take is kept, so a report from an untouched info sends quality -1 and start
     * time 0.
     */
    private int fileQuality = -1;
    private long startTimeMs;

    public DistortionResultInfo(int mode, String dirPath) {
        this.mode = mode;
        this.dirPath = dirPath;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Not stored: each call asks DistortionModeBean again for this mode number, and so does
     * getChannelCount.
     */
    public int getSamplerate() {
        return DistortionModeBean.ofMode(mode).getSamplerate();
    }

    public int getChannelCount() {
        return DistortionModeBean.ofMode(mode).getChannelCount();
    }

    /**
     * With dirPath "/x" and mode 2 this gives "/x/mode_2_temp.wav", and getWavFilePath gives
     * "/x/mode_2.wav"; the suffix keeps each mode's pair of files apart in one folder.
     */
    public String getTempFilePath() {
        return dirPath + File.separator + "mode_" + mode + "_temp.wav";
    }

    public String getWavFilePath() {
        return dirPath + File.separator + "mode_" + mode + ".wav";
    }

    public int getFileQuality() {
        return fileQuality;
    }

    public void setFileQuality(int fileQuality) {
        this.fileQuality = fileQuality;
    }

    public long getStartTimeMs() {
        return startTimeMs;
    }

    public void setStartTimeMs(long startTimeMs) {
        this.startTimeMs = startTimeMs;
    }

    @Override
    public String toString() {
        return "DistortionResultInfo{mode=" + mode + ", quality=" + fileQuality + ", startTimeMs=" + startTimeMs + "}";
    }

    /**
     * Reads the int mode, the folder string, the int quality and the long start time, in that
     * order, matching writeToParcel; both methods must change together.
     */
    protected DistortionResultInfo(Parcel in) {
        mode = in.readInt();
        dirPath = in.readString();
        fileQuality = in.readInt();
        startTimeMs = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mode);
        dest.writeString(dirPath);
        dest.writeInt(fileQuality);
        dest.writeLong(startTimeMs);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * SMDistortionService's getParcelableArrayListExtra rebuilds each info through this creator.
     */
    public static final Creator<DistortionResultInfo> CREATOR = new Creator<DistortionResultInfo>() {
        @Override
        public DistortionResultInfo createFromParcel(Parcel in) {
            return new DistortionResultInfo(in);
        }

        @Override
        public DistortionResultInfo[] newArray(int size) {
            return new DistortionResultInfo[size];
        }
    };
}
