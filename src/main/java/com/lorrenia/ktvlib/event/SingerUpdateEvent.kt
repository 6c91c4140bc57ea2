/*
 * A data class pairing an Int status with an Int time value.
 */
package com.lorrenia.ktvlib.event

data class SingerUpdateEvent(val status: Int, val time: Int)
