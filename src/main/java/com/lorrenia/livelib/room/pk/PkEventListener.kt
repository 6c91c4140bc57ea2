/*
 * Receives PK lifecycle events, from start, invite and match through rounds, scores, punishment
 * and end. Most methods take the incremental PkNotifyBean, and BasePkNotifyHandler and
 * BasePkController call the score, punishment, match and end methods by notify type.
 */
package com.lorrenia.livelib.room.pk

import com.lorrenia.livelib.bean.PkNotifyBean
import com.lorrenia.quasato.online.smgateway.bean.response.GetPkStatusRes

/**
 * @Desc PK监听接口
 */
interface PkEventListener {
    //PK开始
    fun onPkStart()

    //PK增量更新
    fun onPkNotify(notifyBean: PkNotifyBean)

    //PK异常状态
    fun onPkError(e: LivePkException)

    //PK回调事件
    fun onPkCallbackRequested(callback: PkCallback)

    /**
     * Takes a full status response rather than an incremental bean.
     */
    fun onPkStatus(statusBean: GetPkStatusRes)

    fun onPkCancel()

    //PK被发起邀请
    fun onPkInvite(bean: PkNotifyBean)

    //pk重置
    fun onPkReset()

    //PK回合开始
    fun onPkRoundStart(notifyBean: PkNotifyBean)

    fun onPkRoundEnd(notifyBean: PkNotifyBean)

    //PK正常结束
    fun onPkEnd(notifyBean: PkNotifyBean?)

    //PK分数更新
    fun onPkScoreUpdate(bean: PkNotifyBean)

    //PK惩罚事件
    fun onPkPunishment(bean: PkNotifyBean)

    //PK匹配成功事件
    fun onPkMatch(bean: PkNotifyBean)

    //PK排行榜更新
    fun onPkRankUpdate(bean: PkNotifyBean)
}
