package com.lorrenia.quasato.audio.parms;

/**
 * Kinds of audio server.
 */
public class SMAudioServerParam {

    /**
     * BGM_RECORD records over a background track, RECORDER records a song with its accompaniment,
     * MULTI_RECORD records several takes.
     */
    public enum AudioServerType {
        BGM_RECORD,
        RECORDER,
        MULTI_RECORD
    }
}
