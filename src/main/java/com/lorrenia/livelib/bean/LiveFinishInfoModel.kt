package com.lorrenia.livelib.bean

/**
 * What a finished live gained, as the host's end notice carries it (the finish view shows it).
 */
class LiveFinishInfoModel
