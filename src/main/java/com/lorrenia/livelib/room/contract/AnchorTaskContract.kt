/*
 * MVP contract for anchor tasks. The view shows a task, a reward or an error text. The presenter
 * claims a task by id or reloads. getViewClass gives BasePresenter the View interface's class.
 */
package com.lorrenia.livelib.room.contract

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.livelib.bean.LiveAnchorTaskBean
import com.lorrenia.livelib.bean.LiveAnchorTaskRewardBean

interface AnchorTaskContract {
    interface View : MvpView {
        fun showTask(bean: LiveAnchorTaskBean)

        fun showReward(bean: LiveAnchorTaskRewardBean)

        fun showError(message: String)
    }

    abstract class Presenter : BasePresenter<View>() {
        override fun getViewClass(): Class<*> {
            return View::class.java
        }

        abstract fun claimTask(id: Int)

        abstract fun refresh()
    }
}
