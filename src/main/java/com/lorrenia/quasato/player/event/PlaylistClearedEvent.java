package com.lorrenia.quasato.player.event;

/**
 * Posted when the player stops with the play queue dropped.
 */
public class PlaylistClearedEvent {
}
