/*
 * Fetches the collab tab configuration on each loadData call and tells the view whether to build
 * tabs or show plain content. The HTTP client is taken from the application component when the
 * presenter is created. The subscription is registered through addDisposable.
 */
package com.lorrenia.quasato.sing.discover

import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.api.QuasatoApiClient
import com.lorrenia.quasato.sing.bean.CollabTabBean
import com.lorrenia.quasato.sing.contract.CollabPresenter

class CollabTabPresenter : CollabPresenter() {
    private val httpClient: QuasatoApiClient

    override fun loadData() {
        loadCollabTabs()
    }

    private fun loadCollabTabs() {
        val subscriber = object : ApiSubscriber<CollabTabBean>() {
            override fun showError(code: Int, message: String?) {
                // A null message falls back to the localized unknown-error string, so the view
                // always gets text.
                var errorMessage: String? = message
                if (errorMessage == null) {
                    errorMessage = ResourceUtils.getString(R.string.tip_unknown_error)
                }
                view?.showError(errorMessage)
            }

            override fun onFinish() {}
            override fun onNetworkError() {
                view?.showWarning(ResourceUtils.getString(R.string.network_error_tips))
            }

            override fun onData(collabBean: CollabTabBean) {
                val tabs = collabBean.tabs
                // A null or empty tab list shows the content without tabs rather than an error.
                if (tabs == null || tabs.isEmpty()) {
                    view?.showContent()
                } else {
                    view?.showTabs(collabBean)
                }
            }
        }
        httpClient.fetchSingCollabTab()
            .compose(RxCache.passThroughTransformer())
            .doOnSubscribe { view?.showLoading() }
            .subscribeWith(subscriber)
        this.addDisposable(subscriber.disposable)
    }

    init {
        val component = QuasaToApplication.getApplicationComponent()
        httpClient = component.httpClient()
    }
}
