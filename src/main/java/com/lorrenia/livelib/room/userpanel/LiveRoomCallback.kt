package com.lorrenia.livelib.room.userpanel

import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.livelib.room.delegate.ActivityPresenter
import com.lorrenia.livelib.room.sdk.LiveEngine

/**
 * What the live room page offers its parts (LiveRoomPresenter's room proxy): the page adds each
 * part, hands out its engine and its log names, and answers for the call, the publisher and the
 * danmaku.
 */
interface LiveRoomCallback : LogSource {

    fun addDelegate(delegate: ActivityPresenter)

    fun getLiveEngine(): LiveEngine?

    fun getLogSource(): String

    fun getLogPage(): String

    fun getCallSource(): String

    fun getRoomType(): String

    fun isLandscape(): Boolean

    fun isCallRequesting(): Boolean

    fun isPublisherMuted(): Boolean

    fun hideVideoCall()

    fun isPermissionViewShowing(): Boolean

    fun onRoomEnter()

    fun sendDanmu(content: String, users: Map<String, Long>): Boolean

    fun showDanmuGift(roomId: String, users: Map<String, Long>): Boolean
}
