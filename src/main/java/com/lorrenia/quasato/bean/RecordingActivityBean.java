package com.lorrenia.quasato.bean;

/**
 * The activity (event) that a recording takes part in; the start reads none of its fields.
 */
public class RecordingActivityBean {
}
