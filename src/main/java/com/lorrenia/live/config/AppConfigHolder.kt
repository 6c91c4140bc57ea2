package com.lorrenia.live.config

import com.lorrenia.live.LiveGiftCache
import com.lorrenia.live.balance.BalanceManager
import com.lorrenia.live.model.response.GiftBackpackResponse
import com.lorrenia.live.model.response.StatisticsAssetsResponse
import com.lorrenia.live.network.GiftRepository
import com.lorrenia.live.network.request.ModelCallback
import com.lorrenia.quasato.user.UserManager

/**
 * The signed-in user's gift money as the gift panel sees it.
 *
 * Two gold and silver figures are kept: the balance the panel shows ([getGoldBalance], taken down at
 * once when a gift is sent, kept in [BalanceManager]) and the last one the server confirmed
 * ([getPreviousGoldBalance], what a failed send goes back to and the most the shown balance can
 * be). The backpack (free gifts, gifts, props, debris) is kept with its counts.
 */
object AppConfigHolder {

    @Volatile
    private var confirmedGold: Long = 0

    @Volatile
    private var confirmedSilver: Int = 0

    @Volatile
    private var request: ModelCallback<StatisticsAssetsResponse>? = null

    /** Whether a quick send (the rooms' one-tap gift) is on its way. */
    @Volatile
    var sending = false

    /** How many gift pages use the holder at the moment. */
    private var users = 0

    @JvmStatic
    var backpack: GiftBackpackResponse? = null
        private set

    // region balances

    fun getGoldBalance(): Long = BalanceManager.goldCount

    fun setGoldBalance(gold: Long) = BalanceManager.setGold(gold)

    fun getSilverBalance(): Int = BalanceManager.silverCount.toInt()

    fun setSilverBalance(silver: Int) = BalanceManager.setSilver(silver.toLong())

    fun getPreviousGoldBalance(): Long = confirmedGold

    fun setPreviousGoldBalance(gold: Long) {
        confirmedGold = gold
    }

    fun getPreviousSilverBalance(): Int = confirmedSilver

    fun setPreviousSilverBalance(silver: Int) {
        confirmedSilver = silver
    }

    fun gold(): Long = getGoldBalance()

    fun silver(): Int = getSilverBalance()

    fun maxGold(): Long = confirmedGold

    fun maxSilver(): Int = confirmedSilver

    /** Takes the gold that the server told: shown and confirmed alike. */
    fun setGold(gold: Long) {
        confirmedGold = gold
        setGoldBalance(gold)
    }

    fun setSilver(silver: Int) {
        confirmedSilver = silver
        setSilverBalance(silver)
    }

    fun saveBalance(gold: Long) = setGold(gold)

    fun saveBalance(silver: Int) = setSilver(silver)

    fun saveStarlight(starlight: Long) {
        BalanceManager.starlight = starlight
    }

    // endregion

    // region balance request

    /** Whether a balance request is on its way. */
    fun isLoading(): Boolean = request?.disposable?.isDisposed == false

    /**
     * Asks the server for the gold and silver balances (stored on the way in) and hands the answer
     * to callback. Nothing is asked while a request is on its way.
     */
    fun addRequest(callback: ModelCallback<StatisticsAssetsResponse>) {
        if (isLoading()) {
            return
        }
        request = callback
        GiftRepository.getGoldAssets().subscribe(callback)
    }

    fun register() {
        synchronized(this) { users++ }
    }

    /** When the last page lets go, a balance request still on its way is dropped. */
    fun unregister() {
        synchronized(this) {
            users = maxOf(0, users - 1)
            if (users == 0) {
                request?.dispose()
                request = null
            }
        }
    }

    /**
     * Forgets the balances and the backpack of the user before (on sign-in and sign-out) and, with a
     * user signed in, asks for the balances again.
     */
    fun refreshConfig() {
        request?.dispose()
        request = null
        confirmedGold = 0
        confirmedSilver = 0
        BalanceManager.setGold(0)
        BalanceManager.setSilver(0)
        backpack = null
        if (UserManager.getCurrentUser() != null) {
            GiftRepository.getGoldAssets().subscribe(ModelCallback<StatisticsAssetsResponse>(null))
        }
    }

    // endregion

    // region backpack

    fun updateBackpack(response: GiftBackpackResponse?) {
        if (response != null) {
            backpack = response
        }
    }

    /** How many of a free gift the backpack holds (0 before it is loaded). */
    fun getGiftNum(giftId: Int): Int = backpack?.free_gifts?.firstOrNull { it.gift_id == giftId }?.gift_num ?: 0

    /** A free gift's count after sending some (free gifts of the backpack and of the gift list). */
    fun updateBackpackGiftNum(giftId: Int, count: Int) {
        backpack?.free_gifts?.firstOrNull { it.gift_id == giftId }?.gift_num = count
        LiveGiftCache.giftList?.firstOrNull { it.gift_id == giftId && it.isFreeGift }?.gift_num = count
    }

    /** A backpack item's count (the item of this gift id and expiry) after using some. */
    fun updateShopGiftNum(giftId: Int, expireTime: Long, count: Int) {
        val response = backpack ?: return
        listOfNotNull(response.gifts, response.props, response.debris).forEach { list ->
            list.firstOrNull { it.gift_id == giftId && it.expire_time == expireTime }?.gift_num = count
        }
    }

    // endregion
}
