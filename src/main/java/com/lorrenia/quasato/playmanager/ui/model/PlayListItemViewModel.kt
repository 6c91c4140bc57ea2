package com.lorrenia.quasato.playmanager.ui.model

import com.lorrenia.quasato.player.playlist.MediaItem

/**
 * 音乐播放列表的单项
 */
class PlayListItemViewModel(@JvmField var id: String, @JvmField var mediaSrcEntity: MediaItem, @JvmField var index: Int = 0)
