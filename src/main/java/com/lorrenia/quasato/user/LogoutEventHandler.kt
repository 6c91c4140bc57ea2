/*
 * On each logout event, this consumer saves the departing user's id, name, avatar, account type
 * and tokens into AppPreferences.
 */
package com.lorrenia.quasato.user

import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.quasato.user.model.LogoutEvent
import io.reactivex.functions.Consumer

internal object LogoutEventHandler : Consumer<LogoutEvent> {
    override fun accept(logoutEvent: LogoutEvent) = onLogout(logoutEvent)

    private fun onLogout(logoutEvent: LogoutEvent) {
        val (userModel, accessToken, oauthTokenSecret, thirdParty) = logoutEvent
        // A null user model or token is stored as an empty string and a null third-party value as
        // 0, so every field from an earlier user is always overwritten.
        AppPreferences.latestUserId = userModel?.userID ?: ""
        AppPreferences.latestUsername = userModel?.stageName ?: ""
        AppPreferences.latestUserAvatar = userModel?.avatar ?: ""
        AppPreferences.latestAccountType = thirdParty ?: 0
        AppPreferences.latestAccessToken = accessToken ?: ""
        AppPreferences.latestOauthTokenSecret = oauthTokenSecret ?: ""
    }
}
