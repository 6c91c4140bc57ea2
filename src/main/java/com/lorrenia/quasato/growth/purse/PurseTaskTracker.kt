package com.lorrenia.quasato.growth.purse

import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.quasato.user.UserPreferences

/**
 * Turns app events into purse reward tasks for PurseTaskManager.
 */
object PurseTaskTracker {

    /**
     * A push was shown with notifications on: the push task is reported, until it has been once
     * (its stored outcome is then no longer 0).
     */
    @JvmStatic
    fun onPushDispatched() {
        if (UserPreferences.purseMissionPush == 0) {
            RxBus.getInstance().postSticky(PurseTaskEvent(PurseTaskType.PushOpen))
        }
    }
}
