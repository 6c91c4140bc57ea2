/*
 * Declares one callback that signals a recording is ready.
 */
package com.lorrenia.quasato.detail.presenter.log

import com.lorrenia.framework.fragment.mvp.MvpView

interface RecordingView : MvpView {

    fun onRecordingReady()
}
