/*
 * Marker interface for a play queue that can be iterated over.
 */
package com.lorrenia.quasato.player.playlist;

public interface PlayQueue extends Iterable {
}
