/*
 * Declares callbacks that report whether a log was sent or failed.
 */
package com.lorrenia.quasato.detail.presenter.log

import com.lorrenia.framework.fragment.mvp.MvpView

interface TweetLogView : MvpView {

    fun onLogSent()

    fun onLogFailed()
}
