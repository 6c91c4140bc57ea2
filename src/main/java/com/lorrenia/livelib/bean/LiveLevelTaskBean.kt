package com.lorrenia.livelib.bean

/**
 * A host's level tasks.
 */
class LiveLevelTaskBean
