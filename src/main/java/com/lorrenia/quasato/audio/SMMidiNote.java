/*
 * Plain data holder for one note: a start time, a duration, a cents value and a near-standard
 * flag. It uses Gson names and is Serializable, which lets it travel inside SMNoteInfo's parcel
 * list.
 */
package com.lorrenia.quasato.audio;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SMMidiNote implements Serializable {

  @SerializedName("startTime")
  private int startTime;
  @SerializedName("duration")
  private int duration;
  @SerializedName("cents")
  private int cents;
  @SerializedName("isNearStandard")
  private boolean isNearStandard;

  public SMMidiNote() {
  }

  /**
   * Leaves isNearStandard at its default of false.
   */
  public SMMidiNote(int startTime, int duration, int cents) {
    this.startTime = startTime;
    this.duration = duration;
    this.cents = cents;
  }

  public int getStartTime() {
    return startTime;
  }

  public void setStartTime(int startTime) {
    this.startTime = startTime;
  }

  public int getDuration() {
    return duration;
  }

  public void setDuration(int duration) {
    this.duration = duration;
  }

  public int getCents() {
    return cents;
  }

  public void setCents(int cents) {
    this.cents = cents;
  }

  public boolean isNearStandard() {
    return isNearStandard;
  }

  public void setNearStandard(boolean nearStandard) {
    isNearStandard = nearStandard;
  }

  @Override
  public String toString() {
    return "SMMidiNote{" +
        "startTime=" + startTime +
        ", duration=" + duration +
        ", cents=" + cents +
        ", isNearStandard=" + isNearStandard +
        '}';
  }
}
