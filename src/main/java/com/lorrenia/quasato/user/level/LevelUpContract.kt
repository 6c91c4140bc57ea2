/*
 * Declares the contract between the level screen and its presenter: the presenter loads level
 * info, and the view shows it, shows a loading or error state, and shows refresh, level and reward
 * updates.
 */
package com.lorrenia.quasato.user.level

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView

interface LevelUpContract {
    abstract class Presenter() : BasePresenter<View>() {
        abstract fun loadLevelInfo()
    }

    interface View : MvpView {
        /**
         * The presenter passes false once data arrives and true after an API or network error.
         */
        fun setLoading(isError: Boolean)
        fun showLevelInfo(levelInfo: UserLevelInfo)
        fun showRewardState()
        fun setRefreshing(refreshing: Boolean)
        fun showLevel(level: Int)
    }
}
