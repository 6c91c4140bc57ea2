/*
 * Adds no members, so it carries exactly the Playback contract.
 */
package com.lorrenia.quasato.player;

public interface PlayerCallback extends Playback {
}
