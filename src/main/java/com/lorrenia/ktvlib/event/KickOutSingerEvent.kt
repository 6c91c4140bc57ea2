/*
 * A data class holding one Boolean flag, with value-based equals and copy.
 */
package com.lorrenia.ktvlib.event

data class KickOutSingerEvent(val event: Boolean)
