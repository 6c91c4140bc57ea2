/*
 * Pairs the level screen's view, which shows loading, task, level data or error states, with a
 * presenter whose only required action is loadLevelData.
 */
package com.lorrenia.voicex.user.contract

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.voicex.user.bean.LevelDataBean

class LevelContract {
    interface LevelView : MvpView {
        fun showLoading()
        fun showTasks()
        fun showLevelData(levelData: LevelDataBean, tasks: List<Any>?)
        fun showError()
    }

    abstract class LevelPresenter : BasePresenter<LevelView>() {
        abstract fun loadLevelData()
    }
}
