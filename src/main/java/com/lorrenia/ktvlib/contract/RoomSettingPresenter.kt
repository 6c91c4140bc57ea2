package com.lorrenia.ktvlib.contract

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.quasato.ktv.bean.JoinRule
import com.lorrenia.quasato.ktv.bean.SingCutLimit
import com.lorrenia.quasato.ktv.bean.SingCutTime
import com.lorrenia.quasato.ktv.bean.SingRule
import com.lorrenia.voicex.bean.RoomLabelBean

/**
 * 聊天室修改类
 */
abstract class RoomSettingPresenter : BasePresenter<RoomSettingView>() {
    /**
     * Hands the base presenter the view interface type this presenter drives.
     */
    override fun getViewClass(): Class<RoomSettingView> = RoomSettingView::class.java
    /**
     * 设置房间麦克风人数
     * @param minLimit 最小人数
     * @param maxLimit 最大人数
     */
    abstract fun setPlayerLimits(minLimit: Int, maxLimit: Int)

    /**
     * 设置玩家加入规则
     * @param rule 玩家加入规则
     */
    abstract fun setJoinRule(rule: JoinRule)

    /**
     * 设置点歌切歌
     * @param checked 点歌切歌
     */
    abstract fun setSingCutLimit(checked: SingCutLimit)

    /**
     * 设置切歌时间限制
     * @param time 切歌时间限制
     */
    abstract fun setSingCutTime(time: SingCutTime)

    /**
     * 设置唱歌规则
     * @param rule 唱歌规则
     */
    abstract fun setSingRule(rule: SingRule)

    /**
     * 设置歌房标签
     * @param label 标签
     */
    abstract fun setRoomLabel(label: RoomLabelBean)
    /**
     * These setters each take the new value for one room field.
     */
    abstract fun setTitle(title: String)
    abstract fun setBackground(background: String)
    abstract fun setNotice(notice: String)
    abstract fun setPassword(password: String)
}
