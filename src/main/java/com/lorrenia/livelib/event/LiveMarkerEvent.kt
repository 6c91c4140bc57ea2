/*
 * Declares no state or behaviour beyond an empty primary constructor.
 */
package com.lorrenia.livelib.event

class LiveMarkerEvent() {
}
