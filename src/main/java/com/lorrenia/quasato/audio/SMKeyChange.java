/*
 * Records one key change in a song: a pitch class from 0 to 11, a scale code and a time. It can be
 * built from note and scale names and read from JSON through its Gson names. It can be sent
 * through a Parcel or Java serialization and sorted by time.
 */
package com.lorrenia.quasato.audio;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SMKeyChange implements Parcelable, Serializable, Comparable<SMKeyChange> {

    //表示 C-B之间的音高
    @SerializedName("key")
    private int key;

    //0表示大调，1表示小调
    @SerializedName("scale")
    private int scale;


    /**
     * getTimeUsec multiplies this value by 1e6, so 2.5 becomes 2500000.
     */
    @SerializedName("time")
    private float time;

    public SMKeyChange(int key, int scale, float time) {
        this.key = key;
        this.scale = scale;
        this.time = time;
    }

    /**
     * The two static helpers below map the names; an unknown key name gives 0 and an unknown scale
     * name gives 2.
     */
    public SMKeyChange(String muniStrKey, String muniStrSca, float time) {
        this.key = musicalKeyIntegerValueFromString(muniStrKey);
        this.scale = musicalScaleIntegerValueFromString(muniStrSca);
        this.time = time;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: key, scale, time.
     */
    protected SMKeyChange(Parcel in) {
        key = in.readInt();
        scale = in.readInt();
        time = in.readFloat();
    }

    public static final Creator<SMKeyChange> CREATOR = new Creator<SMKeyChange>() {
        @Override
        public SMKeyChange createFromParcel(Parcel in) {
            return new SMKeyChange(in);
        }

        @Override
        public SMKeyChange[] newArray(int size) {
            return new SMKeyChange[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(key);
        dest.writeInt(scale);
        dest.writeFloat(time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getKey() {
        return key;
    }

    public int getScale() {
        return scale;
    }

    public float getTime() {
        return time;
    }

    /**
     * 时间戳单位是微秒
     */
    public float getTimeUsec() {
        return time *1e6f;
    }

    @Override
    public int compareTo(SMKeyChange right) {
        // Compares times with exact float equality and orders them ascending, so sorting puts the
        // earliest change first.
        if (this.time == right.time) {
            return 0;
        }
        return (this.time < right.time) ? -1 : 1;
    }

    public static Integer musicalKeyIntegerValueFromString(String key) {
        // Names not matched below, such as lowercase spellings, give 0 just like "C"; a null key
        // throws NullPointerException at the first equals.
        int intVal = 0;

        // Enharmonic spellings share a number: "Db" and "C#" both give 1, and "B#" wraps around to
        // 0.
        if (key.equals("C") || key.equals("B#")) {
            intVal = 0;
        } else if (key.equals("Db") || key.equals("C#")) {
            intVal = 1;
        } else if (key.equals("D")) {
            intVal = 2;
        } else if (key.equals("Eb") || key.equals("D#")) {
            intVal = 3;
        } else if (key.equals("E")) {
            intVal = 4;
        } else if (key.equals("F") || key.equals("E#")) {
            intVal = 5;
        } else if (key.equals("Gb") || key.equals("F#")) {
            intVal = 6;
        } else if (key.equals("G")) {
            intVal = 7;
        } else if (key.equals("Ab") || key.equals("G#")) {
            intVal = 8;
        } else if (key.equals("A")) {
            intVal = 9;
        } else if (key.equals("Bb") || key.equals("A#")) {
            intVal = 10;
        } else if (key.equals("B")) {
            intVal = 11;
        }
        return intVal;
    }

    public static Integer musicalScaleIntegerValueFromString(String scale) {
        if ("Major".equals(scale)) {
            return 0;
        } else if ("Minor".equals(scale)) {
            return 1;
        }
        // Any other value, including null, gives 2.
        return 2;
    }

    @Override
    public String toString() {
        return "SMKeyChange{" +
                "key=" + key +
                ", scale=" + scale +
                ", time=" + time +
                '}';
    }
}
