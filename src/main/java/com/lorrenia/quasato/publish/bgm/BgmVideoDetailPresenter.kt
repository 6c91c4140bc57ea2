/*
 * Loads one recording's detail from the API and, when a props id string is given, also fetches the
 * props list to pick out the matching item before the detail is shown. Control runs from
 * loadBgmVideoDetail, which shows loading and requests the detail, into bindVideoDetail on
 * success. With no props id the detail is shown at once; otherwise showing it waits for the props
 * request to finish. Both requests report errors through showMessage and register their
 * disposables with addDisposable.
 */
package com.lorrenia.quasato.publish.bgm

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.contentclassify.bgm.bean.RecordingVideoDetailResponseModel
import com.lorrenia.quasato.general.db.props.PropsDBModel
import com.lorrenia.quasato.general.props.PropsManager

class BgmVideoDetailPresenter : BasePresenter<BgmVideoDetailView>() {

    companion object {
        private const val cacheKeyPrefix = "bgm_video_detail_"
    }



    override fun getViewClass(): Class<BgmVideoDetailView> = BgmVideoDetailView::class.java

    /**
     * With empty props, loading is hidden when this request ends; otherwise the props request in
     * bindVideoDetail hides it, or an error of this request does.
     */
    fun loadBgmVideoDetail(id: String?, props: String?) {
        view?.showLoading()
        QuasaToApplication.getApplicationComponent()
                .api.getApiService().getBgmVideos(id, null)
                .compose(RxCache.passThroughTransformer())
                .subscribeWith(object : com.lorrenia.framework.network.kit.ApiSubscriber<RecordingVideoDetailResponseModel>() {
                    override fun onData(model: RecordingVideoDetailResponseModel) {
                        // The detail is not shown here, so that a props lookup can run first when
                        // a props id is present.
                        bindVideoDetail(model, props)
                    }

                    override fun onFinish() {
                        if (props.isNullOrEmpty())
                            view?.hideLoading()
                    }

                    override fun showError(errorCode: Int, errorMsg: String?) {
                        view?.hideLoading()
                        // Both branches prefer the server message and fall back to different local
                        // strings; server and network errors both pass true to showMessage, as the
                        // see-through page that waits for this detail cannot be touched to close.
                        when (errorCode) {
                            6001 -> view?.showMessage(errorMsg
                                    ?: ResourceUtils.getString(R.string.content_deleted_exit_tips), true)
                            else -> if (errorMsg == null)
                                view?.showMessage(ResourceUtils.getString(R.string.common_no_content), true)
                            else
                                view?.showMessage(errorMsg, true)
                        }
                    }

                    override fun onNetworkError() {
                        view?.hideLoading()
                        view?.showMessage(ResourceUtils.getString(R.string.network_error), true)
                    }
                }).let { addDisposable(it.disposable) }
    }

    fun bindVideoDetail(model: RecordingVideoDetailResponseModel, props: String?) {
        // Null and "" both count as empty, the same test onFinish uses. The detail is then shown
        // directly and no props request is made.
        if (props.isNullOrEmpty()) {
            view?.run {
                hideLoading()
                showRecordingDetail(model)
            }
            return
        }

        val subscriber = object : ApiSubscriber<List<PropsDBModel>?>() {
            override fun onData(list: List<PropsDBModel>?) {
                // 设置匹配的数据
                list?.forEach {
                    // The match is an exact string comparison, so propsId 12 matches "12" but not
                    // "012" or " 12". Every matching entry calls showMatchedItem, and a null list
                    // matches nothing.
                    if (it.propsId.toString() == props) {
                        view?.showMatchedItem(it)
                    }
                }
            }

            // The detail is shown whether or not any props entry matched.
            override fun onFinish() {
                view?.run {
                    hideLoading()
                    showRecordingDetail(model)
                }
            }

            override fun showError(errorCode: Int, errorMsg: String?) {
                if (errorMsg == null)
                    view?.showMessage(ResourceUtils.getString(R.string.common_no_content), true)
                else
                    view?.showMessage(errorMsg, true)
            }

            override fun onNetworkError() {
                // Unlike the detail request's network error, a props network error passes false
                // for finish.
                view?.showMessage(ResourceUtils.getString(R.string.network_error), false)
            }
        }
        // subscribe(subscriber) hands back no disposable here, so the subscriber's own disposable
        // is registered on the next line.
        PropsManager.getPropsList(propsType = 1, forceRequest = false)
                .compose(RxCache.passThroughTransformer())
                .subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }


}
