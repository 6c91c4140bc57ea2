package com.lorrenia.quasato.audio.server;

/**
 * The audio server that records over a background track.
 */
public class BgmRecordServer extends AudioServer2 {
}
