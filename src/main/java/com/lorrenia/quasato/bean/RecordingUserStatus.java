package com.lorrenia.quasato.bean;

/**
 * A user's state towards a recording (one entry of a page of users); the start reads none of its
 * fields.
 */
public class RecordingUserStatus {
}
