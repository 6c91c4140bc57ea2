package com.lorrenia.quasato.liveinterfacelib.event

/**
 * The app asks the live that the user is in (its room or its floating window) to close.
 */
class LiveFinishEvent
