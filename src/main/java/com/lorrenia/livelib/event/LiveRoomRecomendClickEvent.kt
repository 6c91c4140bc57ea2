package com.lorrenia.livelib.event

import com.lorrenia.quasato.live.model.LiveModel

/**
 * 点击推荐的直播间
 */
data class LiveRoomRecomendClickEvent(val model: LiveModel)
