package com.lorrenia.live.config

import com.lorrenia.live.balance.BalanceManager
import com.lorrenia.live.model.response.GiftBackpackResponse
import com.lorrenia.live.network.request.ModelCallback

/**
 * The gift panel's user data: [holder] keeps the balances and the backpack.
 */
object AppConfig {

    @JvmField
    val holder = AppConfigHolder

    /** The backpack as last loaded (null before it is). */
    @JvmStatic
    val backpack: GiftBackpackResponse?
        get() = holder.backpack

    /** The starlight (gifts' worth received) of the signed-in user, as the server last told it. */
    @JvmStatic
    fun getStarlight(): Long = BalanceManager.starlight

    /** The gold coins of the signed-in user (what a paid room costs), as the server last told it. */
    @JvmStatic
    fun getCoinBalance(): Long = BalanceManager.goldCount

    /** Asks the server for the balances again (they are stored on the way in). */
    @JvmStatic
    fun requestBalance() = holder.addRequest(ModelCallback(null))
}
