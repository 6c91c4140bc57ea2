package com.lorrenia.livelib.bean

/**
 * What a finished live gained.
 */
class LiveFinishInfoRoot
