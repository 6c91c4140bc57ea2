package com.lorrenia.quasato.detail.adapter

/**
 * The detail page's audio row; LegoFactory compares it by these fields.
 */
class AudioExhibitBinder {
    class AudioExhibitModel(
        @JvmField var position: Int,
        @JvmField var isPlaying: Boolean,
        @JvmField var duration: Long,
        @JvmField var playCount: Int,
        @JvmField var likeCount: Int
    )
}
