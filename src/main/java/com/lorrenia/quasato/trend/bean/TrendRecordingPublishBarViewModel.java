/*
 * Holds the four values that a recording's publish bar shows; the constructor stores them as
 * given, with no check on the range of state or progress.
 */
package com.lorrenia.quasato.trend.bean;


/** The bar that shows a recording being published. */
public class TrendRecordingPublishBarViewModel {
    public long recordingDbId;
    public int state;
    public String cover;
    public int progress;

    public TrendRecordingPublishBarViewModel(long recordingDbId, int state, String cover, int progress) {
        this.recordingDbId = recordingDbId;
        this.state = state;
        this.cover = cover;
        this.progress = progress;
    }
}
