/*
 * Receives a refreshed user-info result as a Boolean: true triggers the register reward check, and
 * false clears the guideShown flag that RegisterRewardGuide sets.
 */
package com.lorrenia.quasato.growth.purse.guide

import com.lorrenia.quasato.growth.purse.PurseTaskManager
import com.lorrenia.quasato.growth.purse.RewardTaskManager
import io.reactivex.functions.Consumer

internal object RegisterResultHandler : Consumer<Any> {
    override fun accept(result: Any) {
        // A value that is not a Boolean throws ClassCastException.
        handleResult(result as Boolean)
    }

    private fun handleResult(result: Boolean) {
        if (result) {
            RewardTaskManager.checkRegisterReward()
        } else {
            PurseTaskManager.guideShown = false
        }
    }
}
