package com.lorrenia.livelib.bean

/**
 * A host's level.
 */
class LiveLevelBean
