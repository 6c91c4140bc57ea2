package com.lorrenia.quasato.contentclassify.bgm

import android.content.Intent
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.R
import com.lorrenia.quasato.contentclassify.bgm.bean.VideoGroupDetailResponseModel

/**
 * Loads a video template group's page (its template and the tabs of its videos) for the "id"
 * intent extra, as the props page's presenter loads a props.
 */
class GroupDetailPresenterImpl : BgmContract.Presenter() {

    private var tplId: String? = ""

    /** A template has no version limit here: it is always usable. */
    override fun isValid(): Boolean = true

    override fun loadData() {
        if (tplId.isNullOrEmpty()) {
            view?.showMessage(ResourceUtils.getString(R.string.tip_unknown_error), true)
            return
        }
        view?.hideLoading()
        QuasaToApplication.getAppComponent().getApi().getApiService()
            .getVideoGroupTabs(tplId ?: return)
            .compose(RxCache.passThroughTransformer())
            .subscribe(object : ApiSubscriber<VideoGroupDetailResponseModel>() {
                override fun onNext(t: VideoGroupDetailResponseModel) {
                    view?.showData(t)
                }

                override fun showError(code: Int, error: String?) {
                    view?.showMessage(error ?: ResourceUtils.getString(R.string.common_no_content), true)
                }

                override fun onNetworkError() {
                    view?.showMessage(ResourceUtils.getString(R.string.network_error), false)
                }

                override fun onFinish() {
                }
            })
    }

    override fun setIntent(intent: Intent?) {
        super.setIntent(intent)
        tplId = intent?.getStringExtra("id")
    }

    override fun getViewClass(): Class<*> = BgmContract.View2::class.java
}
