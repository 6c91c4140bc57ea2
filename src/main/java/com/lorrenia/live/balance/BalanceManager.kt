package com.lorrenia.live.balance

import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.live.balance.event.GoldCountChangedEvent
import com.lorrenia.live.balance.event.SilverCountChangedEvent

/**
 * The signed-in user's balances as the server last told them: gold (bought), silver (earned) and starlight.
 * A change of gold or silver is posted on the bus, so that open gift panels show it.
 */
object BalanceManager {

    @Volatile
    var goldCount: Long = 0
        private set

    @Volatile
    var silverCount: Long = 0
        private set

    @Volatile
    var starlight: Long = 0

    fun setGold(count: Long) {
        if (goldCount == count) return
        goldCount = count
        RxBus.getInstance().post(GoldCountChangedEvent(count))
    }

    fun setSilver(count: Long) {
        if (silverCount == count) return
        silverCount = count
        RxBus.getInstance().post(SilverCountChangedEvent(count))
    }
}
