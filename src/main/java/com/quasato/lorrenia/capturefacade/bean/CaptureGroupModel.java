/*
 * Holds a group template's id, unpacked folder, version, material tracks and longest duration
 * (ms), and carries it between pages by Parcel. It also implements Serializable. The Parcel
 * constructor must read fields in exactly the order writeToParcel writes them: id, folder,
 * version, materials, duration. Android uses CREATOR to rebuild instances from a Parcel.
 */
package com.quasato.lorrenia.capturefacade.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The group template that a group capture is shot in: its id, the folder it was unpacked to, its
 * version, its materials (the tracks played while shooting) and the longest of them (ms).
 */
public class CaptureGroupModel implements Parcelable, Serializable {
    private Long id;
    private String templateDirPath;
    private String version;
    /**
     * Initialised here so that the Parcel constructor can read the materials straight into it.
     */
    private List<CaptureAudioModel> materialList = new ArrayList<>();
    private long duration;

    public CaptureGroupModel(Long id, String templateDirPath) {
        this.id = id;
        this.templateDirPath = templateDirPath;
    }

    protected CaptureGroupModel(Parcel in) {
        // A flag byte of 0 stands for a null id. Any other value means a long follows, as
        // writeToParcel writes it.
        id = in.readByte() == 0 ? null : in.readLong();
        templateDirPath = in.readString();
        version = in.readString();
        // Fills the list made by the field initializer, so materialList is not null right after
        // unparceling.
        in.readTypedList(materialList, CaptureAudioModel.CREATOR);
        duration = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A long alone cannot carry null, so a presence byte goes first.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeString(templateDirPath);
        dest.writeString(version);
        dest.writeTypedList(materialList);
        dest.writeLong(duration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CaptureGroupModel> CREATOR = new Creator<CaptureGroupModel>() {
        @Override
        public CaptureGroupModel createFromParcel(Parcel in) {
            return new CaptureGroupModel(in);
        }

        @Override
        public CaptureGroupModel[] newArray(int size) {
            return new CaptureGroupModel[size];
        }
    };

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getTemplateDirPath() { return templateDirPath; }
    public void setTemplateDirPath(String templateDirPath) { this.templateDirPath = templateDirPath; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public List<CaptureAudioModel> getMaterialList() { return materialList; }
    /**
     * Keeps the given list itself, so later changes to it by the caller show here too.
     */
    public void setMaterialList(List<CaptureAudioModel> materialList) { this.materialList = materialList; }
    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }
}
