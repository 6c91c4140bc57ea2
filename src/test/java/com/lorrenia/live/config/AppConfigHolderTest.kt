/*
 * Checks how the shared holder keeps a shown balance and a previous, confirmed balance for gold
 * and for silver, and how it updates gift counts. A send lowers the shown value, a failure copies
 * the previous value back, and a confirmation copies the shown value forward. After setGold(100),
 * the previous balance also reads 100, so setGold sets both values. The holder and LiveGiftCache
 * keep their state between tests.
 */
package com.lorrenia.live.config

import com.lorrenia.live.LiveGiftCache
import com.lorrenia.live.model.GiftInfoModel
import com.lorrenia.live.model.response.GiftBackpackResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AppConfigHolderTest {

    /**
     * The holder comes from AppConfig and lives beyond each test instance, so tearDown has to
     * reset it.
     */
    private val holder = AppConfig.holder

    @After
    fun tearDown() {
        // Zero both balances and clear the gift list, so no test sees counts or balances left by
        // another.
        holder.setGold(0)
        holder.setSilver(0)
        LiveGiftCache.giftList = null
    }

    @Test
    fun aSendTakesTheShownGoldDownAndAFailureGoesBackToTheConfirmedGold() {
        holder.setGold(100)
        // Sending 30 gold moves the shown balance from 100 to 70, while maxGold still reports the
        // confirmed 100.
        holder.setGoldBalance(holder.getGoldBalance() - 30)
        assertEquals(70, holder.gold())
        assertEquals(100, holder.maxGold())

        // A failed send copies the previous balance back, which undoes the 30.
        holder.setGoldBalance(holder.getPreviousGoldBalance())
        assertEquals(100, holder.getGoldBalance())
    }

    @Test
    fun aConfirmedSendMakesTheShownBalanceTheNewRollbackPoint() {
        holder.setSilver(50)
        holder.setSilverBalance(40)
        // Confirming copies the shown 40 into the previous balance, so maxSilver drops from 50 to
        // 40.
        holder.setPreviousSilverBalance(holder.getSilverBalance())
        assertEquals(40, holder.maxSilver())
    }

    @Test
    fun countsOfUsedGiftsReachTheBackpackAndTheGiftList() {
        val free = GiftInfoModel().apply { gift_id = 1; category = GiftInfoModel.CATEGORY_FREE; gift_num = 5 }
        LiveGiftCache.giftList = mutableListOf(free)
        val prop = GiftInfoModel().apply { gift_id = 2; expire_time = 99; gift_num = 3 }
        // This item has the same id as prop but a different expiry, so it is a separate backpack
        // item and keeps its count of 3.
        val otherExpiry = GiftInfoModel().apply { gift_id = 2; expire_time = 100; gift_num = 3 }
        val backpack = GiftBackpackResponse().apply {
            free_gifts = listOf(GiftInfoModel().apply { gift_id = 1; gift_num = 5 })
            props = listOf(prop, otherExpiry)
        }
        holder.updateBackpack(backpack)
        // A null backpack is ignored, and the response stored earlier stays in place.
        holder.updateBackpack(null)
        assertSame(backpack, AppConfig.backpack)

        // The new count of 2 replaces the 5 in both the cached gift list and the backpack's free
        // gifts.
        holder.updateBackpackGiftNum(1, 2)
        // The count is set to 1 only on gift 2 with expiry 99, so the item expiring at 100 stays
        // at 3.
        holder.updateShopGiftNum(2, 99, 1)

        assertEquals(2, free.gift_num)
        assertEquals(2, backpack.free_gifts[0].gift_num)
        assertEquals(1, prop.gift_num)
        assertEquals(3, otherExpiry.gift_num)
    }
}
