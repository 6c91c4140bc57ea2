/*
 * Loads the video detail of a BGM recording for the detail view. setIntent reads the recording id
 * and video id from the extras, and loadData must run after it. loadData refuses to start when
 * both ids are empty; otherwise it hides loading and sends the request through RxCache
 * transformers keyed by both ids. Each emitted model goes to showData. Error code 6001 ends in
 * showError, and every other failure ends in showMessage.
 */
package com.lorrenia.quasato.contentclassify.bgm

import android.content.Intent
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.contentclassify.bgm.bean.RecordingVideoDetailResponseModel

class BgmVideoDetailPresenter : BgmContract.Presenter() {

    /**
     * This is the cache key prefix. With videoId "12" and recordingId "7" the key is
     * "bgm_video_detail_127"; a null id appears as the text "null", for example
     * "bgm_video_detail_null7".
     */
    private val cachePrefix = "bgm_video_detail_"

    private var recordingId: String? = ""
    private var videoId: String? = ""

    /**
     * Always returns false and never calls showExpired, unlike the props presenter.
     */
    override fun isValid(): Boolean = false

    override fun loadData() {
        // The request goes ahead when at least one id is non-empty; the other id may still be null
        // and is passed to the API unchanged.
        if (videoId.isNullOrEmpty() && recordingId.isNullOrEmpty()) {
            view?.showMessage(ResourceUtils.getString(R.string.tip_unknown_error), true)
            return
        }
        // Loading is hidden before the request is sent, because onFinish below does nothing.
        view?.hideLoading()
        requestVideoDetail(videoId, recordingId)
    }

    override fun setIntent(intent: Intent?) {
        super.setIntent(intent)
        recordingId = intent?.getStringExtra("recordingId")
        videoId = intent?.getStringExtra("id")
    }

    private fun requestVideoDetail(videoId: String?, recordingId: String?) {
        QuasaToApplication.getAppComponent().getApi().getApiService()
                .getBgmVideos(videoId, recordingId)
                .compose(RxCache.cacheThenNetworkTransformer("$cachePrefix$videoId$recordingId", BgmVideoDetailTypeToken().type))
                .compose(RxCache.passThroughTransformer())
                .subscribe(object : ApiSubscriber<RecordingVideoDetailResponseModel>() {
                    override fun onNext(t: RecordingVideoDetailResponseModel) {
                        view?.showData(t)
                    }

                    override fun showError(code: Int, error: String?) {
                        // Code 6001 shows the server text, or the content-deleted string when it
                        // is null, through showError. Any other code shows the server text, or the
                        // no-content string, as a toast message.
                        when (code) {
                            6001 -> view?.showError(error ?: ResourceUtils.getString(R.string.content_deleted_exit_tips))
                            else -> if (error == null) {
                                view?.showMessage(ResourceUtils.getString(R.string.common_no_content), true)
                            } else {
                                view?.showMessage(error, true)
                            }
                        }
                    }

                    override fun onNetworkError() {
                        // Network failures are the one path here that passes false for showToast.
                        view?.showMessage(ResourceUtils.getString(R.string.network_error), false)
                    }

                    override fun onFinish() {

                    }
                })
    }

    override fun getViewClass(): Class<*> = BgmContract.View2::class.java
}
