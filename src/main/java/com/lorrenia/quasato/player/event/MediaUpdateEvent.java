package com.lorrenia.quasato.player.event;

/**
 * Posted when the items of the play queue changed in place, so that the play list redraws.
 */
public class MediaUpdateEvent {
}
