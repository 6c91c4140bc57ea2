/*
 * Callbacks from the PK logic to the view: joins, switching into and out of the PK layout, round
 * and end events, scoreboard and top-rank changes, and team switches.
 */
package com.lorrenia.livelib.room.pk

import com.lorrenia.livelib.bean.PkNotifyBean
import com.lorrenia.quasato.online.smgateway.bean.UserInfo

/**
 * pk主动回调接口
 */
interface PkViewCallback {
    //用户进入房间
    fun onUserJoined(user: UserInfo, teamId: Int)

    //切换到pk视图
    fun onShowPkView()

    //切换到非pk视图
    fun onHidePkView()

    fun onPkError(e: LivePkException)

    /**
     * Nullable here, unlike PkEventListener.onPkCallbackRequested.
     */
    fun onPkCallbackRequested(callback: PkCallback?)

    //PK回合开始
    fun onPkRoundStart(bean: PkNotifyBean)

    /**
     * The bean may be null here, unlike in onPkRoundStart.
     */
    fun onPkRoundEnd(bean: PkNotifyBean?)

    //PK惩罚事件
    fun onPkPunishment(bean: PkNotifyBean?)

    //PK正常结束
    fun onPkEnd(bean: PkNotifyBean? = null)

    /** The PK was called off before it ended. */
    fun onPkStopped()

    //PK增量更新
    fun onPkNotify(bean: PkNotifyBean)

    //分数信息更新
    fun onScoreBoardUpdate(pkRoomId: Long, roomId: Long, score: Long, totalScore: Long)

    /**
     * Either rank argument and desc may be null.
     */
    fun onTopRankChanged(topRank: PkNotifyBean.TopRank?, highlight: PkNotifyBean.TopRank?, desc: String?)

    //换队
    fun onTeamChanged(pkRoomId: Long, roomId: Long, play: Long, anchor: Boolean)
}
