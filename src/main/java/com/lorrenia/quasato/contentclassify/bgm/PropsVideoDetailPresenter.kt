/*
 * Loads the video detail of a props item for the same detail view contract. setIntent takes the
 * "id" extra, and loadData must follow it: it rejects an empty id and then requests the props
 * videos through RxCache transformers keyed by that id. The last model delivered to onNext is
 * kept, so isValid can check its props version with PropsManager and call showExpired when the
 * check fails. The error mapping is the same as in BgmVideoDetailPresenter.
 */
package com.lorrenia.quasato.contentclassify.bgm

import android.content.Intent
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.contentclassify.bgm.bean.RecordingVideoDetailResponseModel
import com.lorrenia.quasato.general.props.PropsManager

class PropsVideoDetailPresenter : BgmContract.Presenter() {

    private val cachePrefix = "props_video_detail_"

    private var propsId: String? = ""

    /**
     * This stays null until the first onNext, so an earlier isValid call passes a null version to
     * PropsManager.
     */
    private var recordingDetail: RecordingVideoDetailResponseModel? = null

    override fun isValid(): Boolean {
        // The result is returned whether or not the view was told it expired, so callers must act
        // on it themselves.
        val valid = PropsManager.isSpeedWithinLimit(recordingDetail?.propsBean?.version)
        if (!valid) {
            view?.showExpired()
        }
        return valid
    }

    override fun loadData() {
        if (propsId.isNullOrEmpty()) {
            view?.showMessage(ResourceUtils.getString(R.string.tip_unknown_error), true)
            return
        }
        view?.hideLoading()
        // The check above has already returned for null, so the elvis only turns the nullable var
        // into a String.
        requestPropsDetail(propsId ?: return)
    }

    override fun setIntent(intent: Intent?) {
        super.setIntent(intent)
        // Both branches read the "id" extra; a null intent leaves propsId null.
        propsId = if (intent != null && com.quavarex.router.IntentChecker.instance.isValid(intent)) {
            intent.getStringExtra("id")
        } else {
            intent?.getStringExtra("id")
        }
    }

    private fun requestPropsDetail(propsId: String) {
        QuasaToApplication.getAppComponent().getApi().getApiService()
            .getPropsVideos(propsId)
            .compose(RxCache.cacheThenNetworkTransformer("$cachePrefix$propsId", PropsVideoDetailTypeToken().type))
            .compose(RxCache.passThroughTransformer())
            .subscribe(object : ApiSubscriber<RecordingVideoDetailResponseModel>() {
                override fun onNext(t: RecordingVideoDetailResponseModel) {
                    // The detail is stored before showData, so an isValid call made from the view
                    // during showData sees the new model.
                    recordingDetail = t
                    view?.showData(t)
                }

                override fun showError(code: Int, error: String?) {
                    when (code) {
                        // Code 6001 goes to showError; other codes toast the server text, or the
                        // no-content string when it is null.
                        6001 -> view?.showError(error ?: ResourceUtils.getString(R.string.content_deleted_exit_tips))
                        else -> if (error == null) {
                            view?.showMessage(ResourceUtils.getString(R.string.common_no_content), true)
                        } else {
                            view?.showMessage(error, true)
                        }
                    }
                }

                override fun onNetworkError() {
                    // Network failures pass false for showToast.
                    view?.showMessage(ResourceUtils.getString(R.string.network_error), false)
                }

                override fun onFinish() {
                }
            })
    }

    override fun getViewClass(): Class<*> = BgmContract.View2::class.java

}
