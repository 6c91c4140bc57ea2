package com.lorrenia.livelib.bean

/**
 * The song that a host sings now.
 */
class LiveLyricNotifyBean
