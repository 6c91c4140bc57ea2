/*
 * Reacts to the session lifecycle and routes the user after onboarding. Logout and login events
 * from UserManager go to two singleton Consumer objects. LogoutHandler ends the server session,
 * stops playback, clears caches and the stored user session, then goes home. LiveSdkInitHandler
 * refreshes config and starts the live and vocal components. handleNuxStep picks the next screen
 * for an onboarding step, applying a pending content language first, and httpClient resolves the
 * API client from the application component.
 */
package com.lorrenia.quasato.common

import android.content.Context
import android.text.TextUtils
import com.lorrenia.common.utils.LanguageUtils
import com.lorrenia.framework.App
import com.lorrenia.framework.cache.DiskCacheManager
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.rx.CacheStore
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.ext.subscribeIgnoringErrors
import com.lorrenia.live.config.AppConfigHolder
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.activity.childrenprotect.CheckAgeActivity
import com.lorrenia.quasato.api.HttpClient
import com.lorrenia.quasato.chatinterfacelib.ChatServiceFacade
import com.lorrenia.quasato.connect.presenter.ThirdPartyManager
import com.lorrenia.quasato.event.SessionClearedEvent
import com.lorrenia.quasato.general.album.base.AlbumCache
import com.lorrenia.quasato.general.bean.SMMediaBean
import com.lorrenia.quasato.liveinterfacelib.LiveInterface
import com.lorrenia.quasato.player.PlayerController
import com.lorrenia.quasato.playlist.db.RecentPlaylistRepository
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.login.LoginPageActivity
import com.lorrenia.quasato.user.model.DeviceRequest
import com.lorrenia.quasato.user.model.LoginEvent
import com.lorrenia.quasato.user.model.LogoutEvent
import com.lorrenia.quasato.user.model.NuxStep
import com.lorrenia.quasato.util.ProfileNavigator
import com.lorrenia.quasato.vocalinterface.VocalInterface
import io.reactivex.functions.Consumer

/**
 * Resolved on first access and reused afterwards.
 */
val httpClient: HttpClient by lazy { QuasaToApplication.getApplicationComponent().api }

fun refreshUser() {
    // Only registers the logout subscription; nothing is fetched here.
    subscribeLogout()
}

fun subscribeLiveSdkInit() {
    // LiveSdkInitHandler runs for each login event emitted after this subscription is made.
    UserManager.loginEvents().subscribe(LiveSdkInitHandler)
}

fun subscribeLogout() {
    UserManager.logoutEvents().subscribe(LogoutHandler)
}


fun handleNuxStep(context: Context, step: String?) {
    // A pending content language takes priority over the requested step; the stored preference is
    // read and then cleared, so it is applied only once.
    if (AppPreferences.instance.needContentLanguageSet) {
        //apply content language
        val preferContentLanguage = AppPreferences.instance.preferContentLanguage
        AppPreferences.instance.preferContentLanguage = ""
        // The result of applyLanguage chooses the route: false marks the NUX language screen as
        // visited and continues to the step, and true goes straight home.
        val refresh = LanguageUtils.applyLanguage(preferContentLanguage)
        if (!refresh) {
            AppPreferences.instance.hasJump2NuxLanguageActivity = true
            ProfileNavigator.navigateNuxStep(context, step)
        } else {
            ProfileNavigator.navigateHome(context)
        }
    } else {
        // A leftover preferred language when no apply is pending is only logged as "noNeed"; it is
        // neither applied nor cleared.
        if (!TextUtils.isEmpty(AppPreferences.instance.preferContentLanguage)) {
            EventLogger.instance.logEventWithParams("nux_language_apply_defer", CollectionUtils.buildMap("result", "noNeed", "code", ""))
        }
        // Only AGE_VERIFICATION and PYML have their own screens; any other step, including null,
        // goes home.
        if (step == NuxStep.SupportSteps.AGE_VERIFICATION) {
            CheckAgeActivity.start(context, true, 3)
        } else if (step == NuxStep.SupportSteps.PYML) {
            ProfileNavigator.navigatePyml(context)
        } else {
            ProfileNavigator.navigateHome(context)
        }
    }
}


/** Clears the user session state after a logout. */
private object LogoutHandler : Consumer<LogoutEvent> {
    override fun accept(logoutEvent: LogoutEvent) {
        // Positional destructuring: model, the two OAuth values, a skipped fourth component, then
        // keepDevice.
        val (model, oauthToken, oauthTokenSecret, _, keepDevice) = logoutEvent
        // The server logout runs in the background with its errors ignored, and the local cleanup
        // below goes ahead without waiting for it; the user id is passed as null when model is
        // null.
        QuasaToApplication.getApplicationComponent().api.apiService.logout(oauthToken, oauthTokenSecret, model?.userID, DeviceRequest(model?.userID, AppPreferences.instance.gcmToken, keepDevice)).compose(RxCache.passThroughTransformer()).subscribeIgnoringErrors()
        PlayerController.get().stopService()
        AppConfigHolder.refreshConfig()
        // The cache key is "meprofile:" plus the user id, which becomes "meprofile:null" when
        // model is null.
        CacheStore.getInstance().remove("meprofile:" + model?.userID)
        ThirdPartyManager.getInstance().clearData()
        AppSettings.getInstance().clearUserSession()
        AppSettings.getInstance().setMediaBean(null as SMMediaBean?)
        AlbumCache.getInstance().clear()
        RecentPlaylistRepository.getInstance().clearRecent()
        DiskCacheManager.getInstance().init(QuasaToApplication.getAppContext(), "anonymousId")
        ChatServiceFacade.cleanImToken()
        // Sent as a sticky event so that subscribers registering after this point can still
        // receive SessionClearedEvent.
        RxBus.getInstance().postSticky(SessionClearedEvent())
        //关闭音乐
        if (PlayerController.get().isPlaying) {
            PlayerController.get().stopService()
        }
        // Leaves the user where they are if the login page is already showing; else the user
        // goes to the signed-out main page (the feed, as the splash opens it for no one signed in).
        if (StateManager.getInstance().currentActivity !is LoginPageActivity) {
            ProfileNavigator.navigateHome(App.INSTANCE)
        }
    }
}

private object LiveSdkInitHandler : Consumer<LoginEvent> {
    override fun accept(loginEvent: LoginEvent) {
        // Any exception from the three steps is caught and logged, so a login event never throws
        // back into the stream; steps after the failing one are skipped.
        try {
            AppConfigHolder.refreshConfig()
            LiveInterface.initStreamPreloader()
            VocalInterface.init()
        } catch (e: Exception) {
            Logger.e("live sdk init error: ", e)
        }

    }
}
