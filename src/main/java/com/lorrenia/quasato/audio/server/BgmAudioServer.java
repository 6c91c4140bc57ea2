package com.lorrenia.quasato.audio.server;

/**
 * The audio engine's offline mixer of a capture's background music and vocal into one track.
 */
public class BgmAudioServer extends SMAudioServer {
}
