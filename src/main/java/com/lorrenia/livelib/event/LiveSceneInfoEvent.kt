/*
 * Carries one scene string, exposed as a read-only public property.
 */
package com.lorrenia.livelib.event

class LiveSceneInfoEvent(val scene: String) {
}
