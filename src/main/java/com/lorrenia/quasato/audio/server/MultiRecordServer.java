package com.lorrenia.quasato.audio.server;

/**
 * The audio server that records several takes in one session.
 */
public class MultiRecordServer extends AudioServer2 {
}
