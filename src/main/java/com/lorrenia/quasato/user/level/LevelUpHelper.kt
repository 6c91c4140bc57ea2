/*
 * Fetches the user's level-up info and, when allowed, updates the current user, shows one of three
 * level-up dialogs and reports the new level to AppRouter. checkLevelUp applies shouldShowLevelUp
 * unless forced, then subscribes a callback whose onData stamps the show time, updates the user,
 * picks a dialog and notifies AppRouter, while onFinish marks the splash as shown. State is shared
 * through UserPreferences and LoginPromptManager: showing a dialog sets suppression, and each
 * dialog's dismiss listener calls LoginPromptManager.reset(). The request's disposable is handed
 * to LoginPromptManager.
 */
package com.lorrenia.quasato.user.level

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.route.AppRouter
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.UserPreferences
import com.lorrenia.quasato.user.network.ApiServiceHolder
import com.lorrenia.quasato.user.prompt.LoginPromptManager

class LevelUpHelper {

    /**
     * Gate for non-forced checks. A call within 5 minutes (300000 ms) of the last stamped time is
     * skipped only while userShowLevelUpDialog is off. With it on, the window does not apply.
     */
    private fun shouldShowLevelUp(): Boolean {
        // The same promo check runs again in onData, since this state may change before the
        // response arrives.
        if (!LoginPromptManager.shouldShowPromo()) return false

        // Example: a stamp from 2 minutes ago gives a diff of 120000, which is under 300000, so
        // the check fails while the dialog preference is off. A stamp in the future gives a
        // negative diff and fails the same way.
        val diff = System.currentTimeMillis() - UserPreferences.userLastShowLevelUpTime
        if (diff < 5 * 60 * 1000 && UserPreferences.userShowLevelUpDialog.not()) {
            return false
        }

        // A startMainActivityCount of 0 or 1 never shows the dialog.
        if (UserPreferences.startMainActivityCount <= 1L) return false

        return true
    }

    /**
     * force skips shouldShowLevelUp and the promo check and time stamp in onData, but a dialog
     * still needs userShowLevelUpDialog and a foreground, live Activity.
     */
    fun checkLevelUp(context: Context, force: Boolean) {
        if (!force && !shouldShowLevelUp()) {
            // A skipped check still marks the splash as shown, as onFinish does once a request
            // completes.
            LoginPromptManager.setSplashShown(true)
            return
        }
        val callback = object : ApiSubscriber<LevelUpInfoModel>() {
            override fun onData(model: LevelUpInfoModel?) {
                if (!force) {
                    if (!LoginPromptManager.shouldShowPromo()) {
                        return
                    }
                    // Only non-forced calls stamp the time, so forced calls do not restart the
                    // 5-minute window.
                    UserPreferences.userLastShowLevelUpTime = System.currentTimeMillis()
                }
                // A response without a user changes nothing, not even the router level.
                if (model?.user == null) {
                    return
                }
                model.user?.let { user ->
                    UserManager.updateCurrentUser(user)
                    if (UserPreferences.userShowLevelUpDialog) {
                        // A dialog needs the server's isPopup flag plus an Activity context that
                        // is in the foreground and not finishing or destroyed. When any of these
                        // fails, the user is still updated and the level is still routed.
                        if (model.isPopup && context is Activity && ActivityUtils.isActivityForeground(context) && ActivityUtils.isActivityFinishedOrDestroyed(context).not()) {

                            // The level is marked as shown and the popup is logged once per
                            // displayed dialog, whichever of the three is chosen.
                            UserManager.setShownLevel(user.userLevel)
                            logLevelPopup()

                            // Suppression is set here, and each of the three dismiss listeners
                            // below calls LoginPromptManager.reset().
                            LoginPromptManager.setSuppressed(true)

                            // A non-empty upgradeDesc picks the reward dialog. Otherwise
                            // isNormalLevelUp picks the normal dialog with the level number, and
                            // the privilege dialog covers the rest.
                            if (model.upgradeDesc.isNullOrEmpty()) {
                                if (model.isNormalLevelUp) {
                                    showNormalDialog(context, user.userLevel, model.description, model.actionText, model.actionUrl)
                                } else {
                                    // When iconUrl is null or empty, the privilege icon falls back
                                    // to the user's avatar.
                                    showPrivilegeDialog(context, if (model.iconUrl.isNullOrEmpty()) user.avatar else model.iconUrl, model.description, model.actionText, model.actionUrl)
                                }
                            } else {
                                showRewardDialog(context, user.userLevel, model.upgradeDesc, model.actionText, model.actionUrl, model.levelUpAvatar)
                            }
                        }
                    }
                    // Runs for every response that has a user, whether or not a dialog appeared.
                    AppRouter.userLevelUpdate(user.userLevel)
                }
            }
            // 请求完成后设置 splash 显示完成
            override fun onFinish() {
                LoginPromptManager.setSplashShown(true)
            }

            // Server errors are only logged, and network errors are ignored, so neither shows
            // anything to the user.
            override fun showError(errorCode: Int, errorMessage: String?) {
                if (errorMessage != null) {
                    Logger.d(errorMessage)
                }
            }

            override fun onNetworkError() {
            }
        }
        ApiServiceHolder.api
            .getLevelUpInfo()
            .compose(RxCache.passThroughTransformer())
            .subscribe(
                callback
            )
        // The subscription's disposable is passed to LoginPromptManager right after subscribing.
        LoginPromptManager.addDisposable(callback.disposable)
    }

    /**
     * Sends the current user's level, or 0 when there is no current user. LevelPopupLogCallback
     * ignores every outcome.
     */
    private fun logLevelPopup() {
        val user = UserManager.getCurrentUser()
        ApiServiceHolder.api
            .logLevelPopup(
                LevelUpLogModel(
                    user?.userLevel ?: 0
                )
            )
            .compose(RxCache.passThroughTransformer())
            .subscribe(LevelPopupLogCallback())
    }

    private fun showPrivilegeDialog(context: Context, iconUrl: String?, desc: String?, actionText: String?, actionUrl: String?) {
        // The setters return the dialog so they chain. The dialog reads the stored values only
        // when show() runs.
        PrivilegeLevelUpDialog(context).apply {
            setDescription(desc)
                .setActionText(actionText)
                .setActionUrl(actionUrl)
                .setIconUrl(iconUrl)
            setOnDismissListener(
                PrivilegeLevelUpDismissListener
            )
            show()
        }
    }

    private fun showNormalDialog(context: Context, userLevel: Int, desc: String?, actionText: String?, actionUrl: String?) {
        NormalLevelUpDialog(context).apply {
            setDescription(desc)
                .setActionText(actionText)
                .setActionUrl(actionUrl)
                .setUserLevel(userLevel)
            setOnDismissListener(
                NormalLevelUpDismissListener
            )
            show()
        }
    }

    private fun showRewardDialog(context: Context, userLevel: Int, desc: String?, actionText: String?, actionUrl: String?, picUrl: String?) {
        LevelUpDialog(context).apply {
            setDescription(desc)
                .setActionText(actionText)
                .setActionUrl(actionUrl)
                .setLevel(userLevel)
                .setImageUrl(picUrl)
            setOnDismissListener(
                RewardLevelUpDismissListener
            )
            show()
        }
    }

    /**
     * Discards the log response, errors and completion alike.
     */
    class LevelPopupLogCallback : ApiSubscriber<EmptyResponse>() {
        override fun onData(response: EmptyResponse?) {
        }

        override fun onNetworkError() {
        }

        override fun showError(errorCode: Int, errorMessage: String?) {
        }

        override fun onFinish() {
        }
    }

    /**
     * All three dismiss listeners do the same thing and are kept separate per dialog type.
     */
    object NormalLevelUpDismissListener :
        DialogInterface.OnDismissListener {
        override fun onDismiss(dialog: DialogInterface?) {
            LoginPromptManager.reset()
        }
    }

    object PrivilegeLevelUpDismissListener :
        DialogInterface.OnDismissListener {
        override fun onDismiss(dialog: DialogInterface?) {
            LoginPromptManager.reset()
        }
    }

    object RewardLevelUpDismissListener :
        DialogInterface.OnDismissListener {
        override fun onDismiss(dialog: DialogInterface?) {
            LoginPromptManager.reset()
        }
    }

    companion object {
    }
}
