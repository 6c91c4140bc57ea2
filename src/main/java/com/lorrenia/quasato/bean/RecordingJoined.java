package com.lorrenia.quasato.bean;

/**
 * The users who joined a collab; the start reads none of its fields.
 */
public class RecordingJoined {
}
