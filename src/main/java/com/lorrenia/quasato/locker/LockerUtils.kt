/*
 * Answers the state questions LockerManager uses to choose a lock screen. Each getter queries
 * another module at call time, and nothing is cached.
 */
package com.lorrenia.quasato.locker

import android.app.KeyguardManager
import android.content.Context
import com.lorrenia.framework.App
import com.lorrenia.quasato.ktvinterfacelib.KtvFragmentProvider
import com.lorrenia.quasato.liveinterfacelib.LiveInterface
import com.lorrenia.quasato.locker.recommend.RecommendLocker
import com.lorrenia.quasato.player.PlayerController
import com.lorrenia.quasato.user.UserManager

public object LockerUtils {
    @JvmStatic
    public val isPlayerPlaying: Boolean
        get() {
            // The player's isPrepared flag is used as the playing signal.
            val controller = PlayerController.get()
            return controller.isPrepared
        }

    @JvmStatic
    public val isKtvRunning: Boolean
        get() = KtvFragmentProvider.isRunning()

    /**
     * Inherits LiveInterface's false default when the live route returns no Boolean.
     */
    @JvmStatic
    public val isLiveRoomRunning: Boolean
        get() = LiveInterface.isLoginLiveRoom

    @JvmStatic
    public fun shouldShowRecommendLocker(): Boolean {
        // Both checks must hold, so a logged-out user never gets the recommend locker.
        return RecommendLocker.isEnabled(App.INSTANCE) && UserManager.isLogin()
    }

    @JvmStatic
    public val isKeyguardSecure: Boolean
        get() {
            // KeyguardManager.isKeyguardSecure is true when a PIN, pattern or password (or a
            // locked SIM) protects the device.
            val km = App.INSTANCE.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            return km.isKeyguardSecure
        }
}
