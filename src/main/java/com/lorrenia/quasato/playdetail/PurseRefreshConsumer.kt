/*
 * An Rx consumer that ignores the emitted Int and calls RewardTaskManager.checkWatchOnce on each
 * emission.
 */
package com.lorrenia.quasato.playdetail

import com.lorrenia.quasato.growth.purse.RewardTaskManager
import io.reactivex.functions.Consumer

object PurseRefreshConsumer : Consumer<Int> {
    override fun accept(t: Int) {
        consume(t)
    }

    fun consume(code: Int) {
        RewardTaskManager.checkWatchOnce()
    }
}
