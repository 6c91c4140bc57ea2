package com.lorrenia.common.event

/**
 * Asks the screens that show the level entrance to hide it ([hide] true), or to show it again as
 * they would ([hide] false).
 */
class HideLevelEnterEvent(val hide: Boolean)
