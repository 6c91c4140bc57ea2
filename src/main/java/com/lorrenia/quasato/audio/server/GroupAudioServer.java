package com.lorrenia.quasato.audio.server;

/**
 * The audio engine's offline mixer of a group template's capture: the background music, the vocal
 * and the template's material tracks.
 */
public class GroupAudioServer extends SMAudioServer {
}
