/*
 * Event with no fields, so only its type tells receivers apart.
 */
package com.lorrenia.voicex.event

class EmptyEvent
