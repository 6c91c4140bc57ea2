/*
 * Exercises GiftListUtils's conversions of gift data. It filters a list by activity, source and a
 * GiftFilter. It copies backpack counts onto free gifts. It builds backpack tab items from held
 * gifts, props and debris, taking names and prices from LiveGiftCache. It turns boxes into gift
 * items. The tests that fill LiveGiftCache rely on tearDown to clear it again.
 */
package com.lorrenia.live.util

import com.lorrenia.live.LiveGiftCache
import com.lorrenia.live.model.GiftBoxInfo
import com.lorrenia.live.model.GiftInfoModel
import com.lorrenia.live.model.GiftPropsInfo
import com.lorrenia.live.model.response.GiftBackpackResponse
import com.lorrenia.live.module.gift.listener.GiftFilter
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class GiftListUtilsTest {

    /**
     * Builds a gift with the normal category and a count of 0 unless the caller sets them.
     */
    private fun gift(id: Int, category: Int = GiftInfoModel.CATEGORY_NORMAL, num: Int = 0) =
        GiftInfoModel().apply { gift_id = id; this.category = category; gift_num = num }

    @After
    fun tearDown() {
        // The cache's lists outlive a single test, so they are cleared to keep one test's gifts
        // and props out of the next.
        LiveGiftCache.giftList = null
        LiveGiftCache.propsInfos = null
    }

    @Test
    fun giftsOfAnActivityAndSourceLeaveOutOthersAndFiltered() {
        val everywhere = gift(1)
        val otherActivity = gift(2).apply { activityIds = "7,8" }
        val thisActivity = gift(3).apply { activityIds = "8, 9" }
        val ktvOnly = gift(4).apply { sources = "KTV" }
        val filtered = gift(5)
        val filter = object : GiftFilter {
            override fun needFilter(model: GiftInfoModel?) = model?.gift_id == 5
        }

        // Traced for activity "9" and source "LIVE": gift 1 has no activity ids and stays. Gift
        // 2's "7,8" lacks 9 and is left out. Gift 3's "8, 9" holds 9 despite the space and stays.
        // Gift 4 is only for "KTV" and is left out. The filter drops gift 5. The result is [1, 3].
        val shown = GiftListUtils.getGiftsForActivity(listOf(everywhere, otherActivity, thisActivity, ktvOnly, filtered), "9", "LIVE", filter)

        assertEquals(listOf(1, 3), shown.map { it.gift_id })
        // A null list gives an empty list, and a null filter is accepted.
        assertEquals(emptyList<GiftInfoModel>(), GiftListUtils.getGiftsForActivity(null, "9", "LIVE", null))
    }

    @Test
    fun freeGiftsTakeTheBackpackCountsAndNoneHeldIsZero() {
        val free = gift(1, GiftInfoModel.CATEGORY_FREE, 3)
        val notHeld = gift(2, GiftInfoModel.CATEGORY_FREE, 4)
        val paid = gift(3, num = 9)
        val backpack = GiftBackpackResponse().apply { free_gifts = listOf(gift(1, num = 7)) }

        // Free gift 1 takes the backpack's 7. Free gift 2 is absent from the backpack, so it drops
        // from 4 to 0. Paid gift 3 keeps its own 9.
        GiftListUtils.applyBackpack(mutableListOf(free, notHeld, paid), backpack)

        assertEquals(7, free.gift_num)
        assertEquals(0, notHeld.gift_num)
        assertEquals(9, paid.gift_num)
    }

    @Test
    fun theBackpackTabShowsHeldGiftsPropsAndDebrisNamedFromTheirLists() {
        LiveGiftCache.giftList = listOf(gift(10).apply { giftName = "Rose"; gold = 5 })
        LiveGiftCache.propsInfos = listOf(Gson().fromJson("{\"props_id\":\"card\",\"name\":\"Card\",\"format\":{\"value_exp\":50,\"value_time\":72}}", GiftPropsInfo::class.java))
        val backpack = GiftBackpackResponse().apply {
            // Gift 11 is held with a count of 0 and is left out of the items.
            gifts = listOf(gift(10, num = 2), gift(11, num = 0))
            props = listOf(gift(20, num = 1).apply { propsId = "card" })
            debris = listOf(gift(30, num = 3).apply { mergeNumber = 10 })
        }

        val items = GiftListUtils.fromBackpack(backpack)

        // Items come as held gifts, then props, then debris.
        assertEquals(listOf(10, 20, 30), items.map { it.gift_id })
        assertEquals("Rose", items[0].giftName)
        // The name and price come from the cached gift with the same id, not from the backpack
        // entry.
        assertEquals(5, items[0].giftPrice)
        assertEquals("Card", items[1].giftName)
        assertEquals(true, items[1].isBackPack)
        // The props' format is looked up by props id "card" in propsInfos; its value_time of 72
        // divided by 24 gives 3.
        assertEquals(3, items[1].propsFormat.value_time / 24)
        assertEquals(true, items[2].isDesbrisGift)
        assertEquals(10, items[2].debrisMergeNumber)
    }

    @Test
    fun boxesBecomeGiftsOfTheBoxTab() {
        val box = GiftBoxInfo().apply { box_id = 4; name = "Box"; gold = 100 }
        val gifts = GiftListUtils.fromBoxes(listOf(box))
        assertEquals(4, gifts[0].gift_id)
        assertEquals(100, gifts[0].giftPrice)
        // A box item has no local file path.
        assertNull(gifts[0].localFilePath)
    }
}
