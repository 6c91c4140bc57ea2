package com.lorrenia.quasato.newdetail.playback

/**
 * 当前播放进度，以及对应的歌词进度（包含歌词的起始偏移）
 */
class PlaybackPosition(
    val position: Long,
    val duration: Long
)
