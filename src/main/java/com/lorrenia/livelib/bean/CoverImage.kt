package com.lorrenia.livelib.bean

/**
 * A live room's cover image.
 */
class CoverImage
