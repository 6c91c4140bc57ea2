/*
 * Requests recommend notification data from the API client and passes each successful result to
 * RecommendNotificationManager.showNotification. fetch throttles requests with lastFetchTime,
 * using a window that depends on the call type. FetchCallback carries the silent flag, so only
 * non-silent requests show error toasts.
 */
package com.lorrenia.quasato.recommendnotification

import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.api.QuasatoApiClient
import com.lorrenia.quasato.recommendnotification.model.RecommendNotificationModel

/**
 * 获取推荐notification数据
 */
class RecommendNotificationFetcher {

    /**
     * If the app component gives no client, every fetch sends nothing, but lastFetchTime is still
     * updated.
     */
    private var api: QuasatoApiClient? = QuasaToApplication.getAppComponent().apiClient
    private var lastFetchTime: Long = 0

    companion object {
    }

    /**
     * A forced call requests without checking the time. A silent call needs more than two hours
     * since the last request, and a visible call more than 500 ms. lastFetchTime is stamped when a
     * request is sent, not when it succeeds, so a failed request still holds off the next one. For
     * example, a silent call one hour after any request does nothing.
     */
    fun fetch(silent: Boolean, forceShow: Boolean) {
        val fetchCallback = FetchCallback(silent)
        if (forceShow) {
            api?.fetchRecommendNotifications(fetchCallback)
            lastFetchTime = System.currentTimeMillis()
        } else {
            if (silent) {
                // 2*60*60*1000 = 7,200,000 ms, which is two hours.
                if (System.currentTimeMillis()-lastFetchTime>2*60*60*1000){
                    api?.fetchRecommendNotifications(fetchCallback)
                    lastFetchTime = System.currentTimeMillis()
                }
            } else {
                if (System.currentTimeMillis()-lastFetchTime>500){
                    api?.fetchRecommendNotifications(fetchCallback)
                    lastFetchTime = System.currentTimeMillis()
                }
            }
        }
    }


    /**
     * One callback is made per fetch, so the silent flag of that particular request decides
     * whether its errors are shown.
     */
    class FetchCallback(private val silent:Boolean) : ApiSubscriber<RecommendNotificationModel>() {
        override fun onData(model: RecommendNotificationModel) {
            RecommendNotificationManager.showNotification(model)
        }

        override fun showError(errorCode: Int, message: String) {
            if (!silent){
                ResourceUtils.getString(R.string.recommend_notification_get_data_failed).showToast()
            }
        }

        override fun onNetworkError() {
            if (!silent){
                ResourceUtils.getString(R.string.recommend_notification_no_network).showToast()
            }
        }

        override fun onFinish() {
        }
    }

}
