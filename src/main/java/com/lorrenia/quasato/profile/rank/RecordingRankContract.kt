/*
 * Pairs the view and presenter roles for the recording-rank detail screen. The presenter fetches
 * the detail, shares it and handles the main action. It drives the view through these callbacks to
 * show the detail, pick the recording or ranking layout, report errors or navigate.
 */
package com.lorrenia.quasato.profile.rank

import android.app.Activity
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.profile.bean.RecordingRankDetailRspBean
import com.lorrenia.quasato.share.ui.ShareItemModel

class RecordingRankContract {

    interface RecordingView : MvpView {
        fun showDetail(detail: RecordingRankDetailRspBean?)
        fun showRankingView()
        fun showRecordingView()
        fun showToast(msg: String?)
        fun showLoadError()
        fun openActionUrl(url: String?)
        fun showRecordingDetail(recordingId: String?)
    }

    abstract class RecordingPresenterBase : BasePresenter<RecordingView>() {
        abstract fun fetchDetail()
        abstract fun share(activity: Activity, model: ShareItemModel)
        /**
         * Implementations choose between opening the recording and opening an action URL.
         */
        abstract fun onActionClicked()
    }
}
