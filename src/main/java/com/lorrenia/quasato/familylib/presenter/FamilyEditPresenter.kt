/*
 * Sends two single-field family edits, one through modifyFamilyTitleAnnouncement and one through
 * modifyFamily, and reports the outcomes to the view from FamilyBasePresenter. Both methods follow
 * the same path: show loading, subscribe an ApiSubscriber to the request through
 * RxCache.passThroughTransformer, and pass its disposable to addDisposable. On success the
 * caller's onNext runs first, then the new text is posted on RxBus for other listeners; failures
 * only show a toast.
 */
package com.lorrenia.quasato.familylib.presenter

import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.familyinterface.data.FamilyAnnouncementHolder
import com.lorrenia.quasato.familyinterface.data.FamilyLabelHolder
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.familylib.base.FamilyBasePresenter
import com.lorrenia.quasato.familylib.bean.FamilyCreateBean
import com.lorrenia.quasato.familylib.bean.FamilyTitleEditBean
import com.lorrenia.quasato.familylib.network.FamilyApiClient

/**
 * 家族编辑逻辑管理
 */
class FamilyEditPresenter : FamilyBasePresenter() {

    fun updateAnnouncement(content: String, onNext: () -> Unit) {
        view?.showLoading()
        val apiSubscriber = object : ApiSubscriber<EmptyResponse>() {
            override fun onSuccess(data: EmptyResponse) {
                // onNext runs before the RxBus post, so the caller's own update happens before
                // listeners receive the new text.
                onNext()
                RxBus.getInstance().post(FamilyLabelHolder(content))
            }

            override fun onFinish() {
                // Loading is hidden here rather than in each outcome, so the error callbacks below
                // leave it to onFinish.
                this@FamilyEditPresenter.view?.hideLoading()
            }

            override fun showError(code: Int, message: String?) {
                // A null message falls back to the generic server error text.
                showToast(message ?: ResourceUtils.getString(R.string.common_server_error))
            }

            override fun onNetworkError() {
                showToast(ResourceUtils.getString(R.string.network_error))
            }

        }
        // The content is wrapped in FamilyTitleEditBean, and a success posts it as
        // FamilyLabelHolder.
        FamilyApiClient.API.modifyFamilyTitleAnnouncement(FamilyTitleEditBean(content))
            .compose(RxCache.passThroughTransformer())
            .subscribe(apiSubscriber)
        addDisposable(apiSubscriber.disposable)
    }

    fun updateDescription(content: String, onNext: () -> Unit) {
        view?.showLoading()
        val apiSubscriber = object : ApiSubscriber<EmptyResponse>() {
            override fun onSuccess(data: EmptyResponse) {
                onNext()
                RxBus.getInstance().post(FamilyAnnouncementHolder(content))
            }

            override fun onFinish() {
                this@FamilyEditPresenter.view?.hideLoading()
            }

            override fun showError(code: Int, message: String?) {
                showToast(message ?: ResourceUtils.getString(R.string.common_server_error))
            }

            override fun onNetworkError() {
                showToast(ResourceUtils.getString(R.string.network_error))
            }

        }
        // Only notice is set on FamilyCreateBean, and a success posts the content as
        // FamilyAnnouncementHolder.
        FamilyApiClient.API.modifyFamily(FamilyCreateBean(notice = content))
            .compose(RxCache.passThroughTransformer())
            .subscribe(apiSubscriber)
        addDisposable(apiSubscriber.disposable)
    }
}
