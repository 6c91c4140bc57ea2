/*
 * Event holding one boolean that defaults to false when omitted.
 */
package com.lorrenia.voicex.event

class FlagEvent(val flag: Boolean = false)
