/*
 * Declares no fields or methods, so its instances carry no data.
 */
package com.lorrenia.livelib.event

class LiveDummyEvent {

}
