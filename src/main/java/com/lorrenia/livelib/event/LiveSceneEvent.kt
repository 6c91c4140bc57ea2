/*
 * The scene string is private with no getter, so callers can't read it.
 */
package com.lorrenia.livelib.event

class LiveSceneEvent(private var scene: String) {
}
