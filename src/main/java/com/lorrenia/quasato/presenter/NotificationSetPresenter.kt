/*
 * Loads the user's notification settings from the server into the view and pushes edits back.
 * loadNotificationSet shows loading, fetches the settings and, when a body arrives, passes it to
 * the view. saveNotificationSet sends a request only if at least one checkbox from the view
 * differs from its original state. After a successful save, SaveSubscriber copies the request's
 * flags into UserPreferences, so local preferences follow the server only when the push returned
 * data.
 */
package com.lorrenia.quasato.presenter

import androidx.core.util.forEach
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.showToastResId
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.bean.NotificationSetBean
import com.lorrenia.quasato.bean.RequestBean.NotificationSetRequest
import com.lorrenia.quasato.fragment.NotificationSetFragment
import com.lorrenia.quasato.settings.NotificationSetContract
import com.lorrenia.quasato.user.UserPreferences

/**
 * 通知设置
 */
class NotificationSetPresenter internal constructor() : NotificationSetContract.Presenter() {

    override fun loadNotificationSet() {
        view?.showLoading()
        val subscriber = object : ApiSubscriber<NotificationSetBean>() {
            override fun onFinish() {
                //无论成功失败都显示修改项
                view?.showError()
            }

            // A null body is skipped; the view then gets only the showError call from onFinish.
            override fun onData(body: NotificationSetBean?) {
                if (body != null) {
                    view?.showNotificationSet(body)
                }
            }

            // Both error callbacks of the load are empty, so a failed load shows no message of its
            // own.
            override fun onNetworkError() {

            }

            override fun showError(errorCode: Int, errorMessage: String?) {

            }
        }
        QuasaToApplication.getApplicationComponent().api()
                .api()
                .pullNotificationData()
                .compose(RxCache.passThroughTransformer())
                .subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    override fun saveNotificationSet(request: NotificationSetRequest) {
        //判断是否有过改动
        var change = false
        // Scans every checkbox the view returns; a null view or null collection leaves change
        // false, so nothing is sent. For example, a box originally checked and now unchecked sets
        // change to true.
        view?.getCheckBoxes()?.forEach { _, box ->
            if (box.isOriginalChecked() != box.isChecked) {
                change = true
            }
        }
        if (!change) {
            return
        }
        val subscriber = SaveSubscriber(request)
        QuasaToApplication.getApplicationComponent().api()
                .api()
                .pushNotificationSetData(request)
                .compose(RxCache.passThroughTransformer())
                .subscribe(subscriber)
    }

    override fun getViewClass(): Class<*> = NotificationSetFragment::class.java

    /**
     * Nested, not inner, so it holds only the request and reports failures through toasts rather
     * than through the view.
     */
    class SaveSubscriber(private val request: NotificationSetRequest) : ApiSubscriber<EmptyResponse>() {
        override fun onNetworkError() {
            showToastResId(R.string.saved_failed)
        }

        /**
         * Each request field maps to one preference, and they are written only here, after the
         * push returned data.
         */
        override fun onData(body: EmptyResponse?) {
            UserPreferences.isOpenNewCoverNotify = request.record
            UserPreferences.isOpenOnlineNotify = request.live_notice
            UserPreferences.isOpenIntiveNotify = request.interactive
            UserPreferences.isOpenPopularNotify = request.boutique_push
            UserPreferences.isOpenNightNotAt = request.no_disturb_nightly
        }

        override fun showError(errorCode: Int, errorMessage: String?) {
            showToastResId(R.string.saved_failed)
        }

        override fun onFinish() {

        }
    }
}
