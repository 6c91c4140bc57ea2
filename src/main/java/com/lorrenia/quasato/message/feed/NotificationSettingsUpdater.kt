package com.lorrenia.quasato.message.feed

import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.bean.RequestBean.NotificationSetRequest
import com.lorrenia.quasato.presenter.NotificationSetPresenter

/**
 * Sends chosen push switches to the server; on success they are mirrored into the user's
 * preferences (NotificationSetPresenter.SaveSubscriber).
 */
object NotificationSettingsUpdater {

    @JvmStatic
    fun syncNotificationSettings(request: NotificationSetRequest) {
        QuasaToApplication.getAppComponent().getApiClient().getApiService()
                .pushNotificationSetData(request)
                .compose(RxCache.passThroughTransformer())
                .subscribe(NotificationSetPresenter.SaveSubscriber(request))
    }
}
