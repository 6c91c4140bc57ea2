package com.lorrenia.quasato.player.event;

/**
 * Posted once the player service has stopped playback for good.
 */
public class PlaybackStoppedEvent {
}
