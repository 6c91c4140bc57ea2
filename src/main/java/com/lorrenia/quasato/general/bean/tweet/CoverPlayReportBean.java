package com.lorrenia.quasato.general.bean.tweet;

/**
 * Today's listening time (s), reported for the listening task.
 */
public class CoverPlayReportBean {

    public long duration;

    public CoverPlayReportBean(long duration) {
        this.duration = duration;
    }
}
