/*
 * Carries one nullable text string, which is read-only after construction.
 */
package com.lorrenia.livelib.event

class LiveTextEvent(val text:String?) {
}
