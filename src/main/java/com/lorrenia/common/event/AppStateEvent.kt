package com.lorrenia.common.event

/**
 * Posted on the bus when the app comes to the foreground (true) or goes to the background (false).
 */
class AppStateEvent(val isForeground: Boolean)
