package com.lorrenia.livelib.bean

/**
 * The quality that a host's stream runs at.
 */
class LiveVideoQualityBean
