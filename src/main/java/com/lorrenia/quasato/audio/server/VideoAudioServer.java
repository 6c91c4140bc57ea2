package com.lorrenia.quasato.audio.server;

/**
 * The audio server that plays an edited recording back along with its video.
 */
public class VideoAudioServer extends AudioServer2 {
}
