package com.lorrenia.quasato.audio.server;

/**
 * The audio server that plays an edited recording back.
 */
public class DefaultAudioServer extends AudioServer2 {
}
