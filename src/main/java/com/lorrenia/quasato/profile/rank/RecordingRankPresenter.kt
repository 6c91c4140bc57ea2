/*
 * Presenter for the recording-rank detail screen. setIntent reads the recording id, rank type and
 * source from the intent extras, then picks the recording or ranking layout. fetchDetail loads the
 * detail for that id and rank type and stores it in detail, which share and onActionClicked read
 * later. Calling them before a successful fetch gives null share info or a null action URL.
 * Failures reach the user as toasts or the load-error view.
 */
package com.lorrenia.quasato.profile.rank

import android.app.Activity
import android.content.Intent
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.api.HttpClient
import com.lorrenia.quasato.profile.bean.RecordingRankDetailRspBean
import com.lorrenia.quasato.share.ShareHelper4
import com.lorrenia.quasato.share.model.ShareParams
import com.lorrenia.quasato.share.ui.ShareItemModel

class RecordingRankPresenter : RecordingRankContract.RecordingPresenterBase() {

    /**
     * The API client is looked up from the application component on first access and reused
     * afterwards.
     */
    private val httpClientLazy = lazy { QuasaToApplication.getApplicationComponent().getApi() }
    private fun getHttpClient(): HttpClient {
        return httpClientLazy.value
    }

    private var recordingId: String? = null
    private var detail: RecordingRankDetailRspBean? = null
    /**
     * The initial -1 matches neither branch in setIntent or onActionClicked, so no layout or
     * action follows until a valid source is parsed.
     */
    private var sourceType: Int? = -1 // 0 recording   1 ranking
    /**
     * Sent with the detail request; it stays 6 unless setIntent parses a rankType extra.
     */
    private var rankType = 6

    override fun getViewClass(): Class<RecordingRankContract.RecordingView> {
        return RecordingRankContract.RecordingView::class.java
    }

    override fun setIntent(intent: Intent?) {
        super.setIntent(intent)
        recordingId = intent?.getStringExtra("recordingId")
        val rankTypeStr = intent?.getStringExtra("rankType")
        val sourceTypeStr = intent?.getStringExtra("source")
        // All three extras must be non-empty; otherwise only the load-error view is shown, and the
        // fields other than recordingId keep their defaults.
        if (!recordingId.isNullOrEmpty() && !rankTypeStr.isNullOrEmpty() && !sourceTypeStr.isNullOrEmpty()) {
            try {
                // sourceType is parsed before rankType. For example, source "1" with rankType "x"
                // sets sourceType to 1, shows the error, and then still reaches showRankingView
                // below.
                sourceType = sourceTypeStr.toInt()
                rankType = rankTypeStr.toInt()
                if (sourceType != 0 && sourceType != 1) {
                    view?.showLoadError()
                }
            } catch (e: NumberFormatException) {
                view?.showLoadError()
            }
            // This runs even after an error above; any value other than 0 or 1 selects no layout.
            when (sourceType) {
                0 -> {
                    view?.showRecordingView()
                }
                1 -> {
                    view?.showRankingView()
                }
            }
        } else {
            view?.showLoadError()
        }
    }

    override fun fetchDetail() {
        // On success the response is kept for share and onActionClicked; server errors show their
        // message, and onFinish does nothing.
        val disposable = object : ApiSubscriber<RecordingRankDetailRspBean>() {
            override fun onData(data: RecordingRankDetailRspBean) {
                detail = data
                view?.showDetail(detail)
            }

            override fun showError(code: Int, errorMessage: String?) {
                view?.showToast(errorMessage)
            }

            override fun onNetworkError() {
                view?.showToast(ResourceUtils.getString(R.string.network_error_tips))
            }

            override fun onFinish() {
            }
        }
        getHttpClient().fetchUserRecordingRankDetail(recordingId, rankType)
                .compose(RxCache.passThroughTransformer())
                .subscribe(disposable)
        // The subscriber's disposable is handed to addDisposable right after subscribing.
        addDisposable(disposable.disposable)
    }

    override fun share(activity: Activity, model: ShareItemModel) {
        // Without a recording id nothing is shared. If the detail or its share info is missing,
        // every ShareParams field built from it is null, and the fourth argument is always null.
        val recordingId = recordingId ?: return
        val shareInfo = detail?.shareInfo
        ShareHelper4.shareRecording(activity, recordingId, model.typeId, ShareParams(shareInfo?.title, shareInfo?.link, shareInfo?.pic, null, shareInfo?.content))
    }

    override fun onActionClicked() {
        // Any source other than 0 or 1 neither navigates nor logs.
        when (sourceType) {
            0 -> {
                view?.showRecordingDetail(recordingId)
                logDetailSelect("recording")
            }
            1 -> {
                view?.openActionUrl(detail?.actionUrl)
                logDetailSelect("ranking")
            }
        }
    }
}
