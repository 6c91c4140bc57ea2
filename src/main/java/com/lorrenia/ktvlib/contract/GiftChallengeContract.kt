/*
 * Pairs a view and an abstract presenter for a room gift challenge. The view switches between
 * loading, empty, config, result and dismissed states, and the presenter loads, starts and
 * validates challenges and reports whether one is running or gifting is allowed.
 */
package com.lorrenia.ktvlib.contract

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.ktv.bean.GiftChallengeConfigBean

interface GiftChallengeContract {
    interface GiftChallengeView : MvpView {
        fun showLoading()
        fun hideLoading()
        fun showEmpty()
        fun showConfig(config: GiftChallengeConfigBean)
        fun showResult()
        fun dismiss()
    }

    /**
     * checkChallenge takes the same gift, count and mic flags as startChallenge, but no room id or
     * random value, and answers with a Boolean.
     */
    abstract class GiftChallengePresenter : BasePresenter<GiftChallengeView>() {
        /**
         * 获取当前礼物挑战信息
         */
        abstract fun loadChallenge(roomId: Long)

        /**
         * 开始礼物挑战
         */
        abstract fun startChallenge(roomId: Long, giftId: Long, count: Int, isFullMic: Boolean, isRandom: Boolean, random: Int)

        /**
         * 检查礼物挑战
         */
        abstract fun checkChallenge(count: Int, giftId: Long, isFullMic: Boolean, isRandom: Boolean): Boolean

        /**
         * 礼物挑战正在进行
         */
        abstract fun isChallengeRunning(): Boolean

        /**
         * 礼物挑战允许用户进行
         */
        abstract fun isGiftEnabled(): Boolean
    }
}
