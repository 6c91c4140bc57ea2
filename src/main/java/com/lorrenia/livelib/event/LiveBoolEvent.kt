/*
 * A plain holder for one read-only boolean, enable, set at construction.
 */
package com.lorrenia.livelib.event

class LiveBoolEvent(val enable:Boolean) {

}
