/*
 * An empty class whose instances hold no state and no behaviour.
 */
package com.lorrenia.livelib.event

class LiveEmptyEvent {
}
