package com.lorrenia.quasato.bean;

/**
 * The activity (event) that a recording takes part in: its record in the activity, if any.
 */
public class RecordingActivityBean {

    public ActivityRecord activityRecord;

    /** The recording's entry in an activity; type 0 is no activity. */
    public static class ActivityRecord {
        public int activityType;
    }
}
