package com.lorrenia.live.data

import com.lorrenia.live.balance.BalanceManager

/**
 * Takes the balances that a screen read from the server (the user's "me" page) into [BalanceManager].
 */
object AppConfig {

    @JvmStatic
    fun setCurrentGold(gold: Long) = BalanceManager.setGold(gold)

    @JvmStatic
    fun setStarlight(starlight: Long) {
        BalanceManager.starlight = starlight
    }
}
