/*
 * MVP contract for claiming a task reward by task id. The view shows the reward or an error,
 * optionally together with the reward bean. getViewClass returns the View interface's class.
 */
package com.lorrenia.livelib.room.contract

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.livelib.bean.LiveAnchorTaskRewardBean

interface RewardContract {
    interface View : MvpView {
        fun showReward(bean: LiveAnchorTaskRewardBean)

        fun showError(message: String, bean: LiveAnchorTaskRewardBean? = null)
    }

    abstract class Presenter : BasePresenter<View>() {
        override fun getViewClass(): Class<*> {
            return View::class.java
        }

        abstract fun claimReward(taskId: Int)
    }
}
