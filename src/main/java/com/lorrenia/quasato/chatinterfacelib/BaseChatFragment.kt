/*
 * Base for chat pages built on MvpPageFragment. Subclasses supply visibility, capture-stop and
 * refresh hooks, while the companion keeps three flags shared by every instance in the process.
 */
package com.lorrenia.quasato.chatinterfacelib

import com.lorrenia.framework.fragment.mvp.MvpPageFragment
import com.lorrenia.framework.fragment.mvp.MvpView

abstract class BaseChatFragment<P : com.lorrenia.framework.fragment.mvp.BasePresenter<V>, V : MvpView> : MvpPageFragment<P, V>() {

    abstract fun onUserVisibleChanged(isUserVisible: Boolean)
    abstract fun onFirstVisible()
    abstract fun onStopCapture()
    abstract fun onRefreshData()

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Shared across all instances. Each setter overwrites the value its matching getter
         * returns, and all three start as false.
         */
        private var sAlwaysRefresh = false
        private var sPreloadEnabled = false
        private var sAutoLoad = false

        fun setAlwaysRefresh(alwaysRefresh: Boolean) {
            sAlwaysRefresh = alwaysRefresh
        }

        fun setPreloadEnabled(isEnabled: Boolean) {
            sPreloadEnabled = isEnabled
        }

        fun setAutoLoad(isAutoLoad: Boolean) {
            sAutoLoad = isAutoLoad
        }

        fun getAlwaysRefresh() = sAlwaysRefresh

        fun getPreloadEnabled() = sPreloadEnabled

        fun getAutoLoad() = sAutoLoad
    }

}
