/*
 * Implements LockerController over a mutable LockerConfig. The enabled flag is read and written
 * directly on that config, so any other holder of the same config sees changes immediately.
 * showLocker chooses which lock-screen variant to launch from live state in LockerUtils. The
 * service is always started with the application instance rather than a caller's context.
 */
package com.lorrenia.quasato.locker

import android.content.Context
import com.lorrenia.framework.App
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.quasato.locker.domain.config.LockerConfig
import com.lorrenia.quasato.locker.service.LockScreenService
import com.lorrenia.quasato.locker.ui.LockScreenActivity

class LockerManager constructor(private var config: LockerConfig) : LockerController {

    override fun startLockScreenService() {
        LockScreenService.start(App.INSTANCE)
    }

    override fun showLocker(context: Context) {
        // When disabled, nothing is logged or started.
        if (config.isEnabled) {
            // Branch order sets priority: playback wins over KTV, KTV over live room, and
            // recommendation only when none of them is active. For example, a prepared player with
            // a live room open launches typePlay.
            if (LockerUtils.isPlayerPlaying) {
                Logger2.log("show play locker")
                LockScreenActivity.start(context, LockerTypes.typePlay)
            } else if (LockerUtils.isKtvRunning) {
                Logger2.log("show ktv locker")
                LockScreenActivity.start(context, LockerTypes.typeKtv)
            } else if (LockerUtils.isLiveRoomRunning) {
                Logger2.log("show live locker")
                LockScreenActivity.start(context, LockerTypes.typeLive)
            } else if (LockerUtils.shouldShowRecommendLocker()) {
                Logger2.log("show recommend locker")
                LockScreenActivity.start(context, LockerTypes.typeRecommend)
            } else {
                Logger2.log("don't show locker")
            }
        }
    }

    override fun setLockerEnabled(enabled: Boolean) {
        config.isEnabled = enabled
    }

    override fun isLockerEnabled(): Boolean = config.isEnabled
}
