/*
 * Asks the server for the guide video of the ad's content and opens UserVideoGuideAc with it.
 * Nothing happens if the guide was already shown or there is no content id, and request errors are
 * ignored.
 */
package com.lorrenia.quasato.guide.newuser

import android.app.Activity
import android.text.TextUtils
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.guide.UserVideoGuideAc

/**
 * Shows a new user, once, the guide video of the content that brought the user in (the ad's
 * content id).
 */
class NewUserGuideManager {
    companion object {
        fun show(adContentId: String?, activity: Activity) {
            if (AppPreferences.hadShownUserGuide || TextUtils.isEmpty(adContentId)) {
                return
            }
            QuasaToApplication.getAppComponent().getApiClient().getApiService()
                    .videoUserGuide(adContentId)
                    .compose(RxCache.passThroughTransformer())
                    .subscribe({ bean ->
                        if (!AppPreferences.hadShownUserGuide && ActivityUtils.isContextActive(activity)) {
                            UserVideoGuideAc.start(activity, bean)
                        }
                    }, { })
        }
    }
}
