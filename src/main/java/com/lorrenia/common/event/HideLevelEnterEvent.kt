package com.lorrenia.common.event

/**
 * Asks the screens that show the level entrance to hide it.
 */
class HideLevelEnterEvent
