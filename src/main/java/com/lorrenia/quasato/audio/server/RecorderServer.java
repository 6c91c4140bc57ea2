package com.lorrenia.quasato.audio.server;

/**
 * The audio server that records a song over its accompaniment.
 */
public class RecorderServer extends AudioServer2 {
}
