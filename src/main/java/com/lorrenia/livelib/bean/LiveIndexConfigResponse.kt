package com.lorrenia.livelib.bean

/**
 * The live hall's settings.
 */
class LiveIndexConfigResponse
