/*
 * Carries a note summary: the highest and lowest note, a valid sentence count and a list of
 * SMMidiNote entries. It has Gson names for JSON and a Parcelable form. The parcel holds the three
 * ints and then the list, and the reading constructor must keep that order.
 */
package com.lorrenia.quasato.audio;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SMNoteInfo implements Parcelable {

  @SerializedName("maxNote")
  private int maxNote;
  @SerializedName("minNote")
  private int minNote;
  @SerializedName("validSentenceNum")
  private int validSentenceNum;
  @SerializedName("noteList")
  private ArrayList<SMMidiNote> noteList;

  public SMNoteInfo() {
  }

  /**
   * validSentenceNum stays 0 until setValidSentenceNum is called.
   */
  public SMNoteInfo(int maxNote, int minNote, ArrayList<SMMidiNote> noteList) {
    this.maxNote = maxNote;
    this.minNote = minNote;
    this.noteList = noteList;
  }

  protected SMNoteInfo(Parcel in) {
    maxNote = in.readInt();
    minNote = in.readInt();
    validSentenceNum = in.readInt();
    // The class loader lets the Parcel rebuild the SMMidiNote objects from their serialized form;
    // a null list is written and read back as null.
    noteList = in.readArrayList(SMMidiNote.class.getClassLoader());
  }

  public static final Creator<SMNoteInfo> CREATOR = new Creator<SMNoteInfo>() {
    @Override
    public SMNoteInfo createFromParcel(Parcel in) {
      return new SMNoteInfo(in);
    }

    @Override
    public SMNoteInfo[] newArray(int size) {
      return new SMNoteInfo[size];
    }
  };

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(maxNote);
    dest.writeInt(minNote);
    dest.writeInt(validSentenceNum);
    // writeList stores each note through its Serializable form, because SMMidiNote is not
    // Parcelable.
    dest.writeList(noteList);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public int getMaxNote() {
    return maxNote;
  }

  public void setMaxNote(int maxNote) {
    this.maxNote = maxNote;
  }

  public int getMinNote() {
    return minNote;
  }

  public void setMinNote(int minNote) {
    this.minNote = minNote;
  }

  public int getValidSentenceNum() {
    return validSentenceNum;
  }

  public void setValidSentenceNum(int validSentenceNum) {
    this.validSentenceNum = validSentenceNum;
  }

  /**
   * Returns the stored list itself, so changes the caller makes affect this object.
   */
  public ArrayList<SMMidiNote> getNoteList() {
    return noteList;
  }

  public void setNoteList(ArrayList<SMMidiNote> noteList) {
    this.noteList = noteList;
  }

  @Override
  public String toString() {
    return "SMNoteInfo{" +
        "maxNote=" + maxNote +
        ", minNote=" + minNote +
        ", validSentenceNum=" + validSentenceNum +
        ", noteList=" + noteList +
        '}';
  }
}
