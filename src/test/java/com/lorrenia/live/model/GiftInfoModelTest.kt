/*
 * Checks the gift model's derived flags: time-limited tags compared with the current time in
 * seconds, a rebate that needs a gold price, a price that falls back to silver, and backpack
 * identity by id plus expiry.
 */
package com.lorrenia.live.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class GiftInfoModelTest {

    /**
     * The value is in seconds, which matches the model's start and end times, because a window of
     * plus or minus 60 around it counts as current.
     */
    private val now = System.currentTimeMillis() / 1000

    @Test
    fun tagsHoldOnlyInsideTheirTimeWindow() {
        val vip = GiftInfoModel().apply { giftType = 2; startTime = now - 60; endTime = now + 60 }
        // This gift ended a second ago, so both the spread tag and the general time check fail.
        val expiredHot = GiftInfoModel().apply { giftType = 3; endTime = now - 1 }
        val rebate = GiftInfoModel().apply { giftType = 1; gold = 200; rebatePrice = 30 }
        // Without a gold price the rebate does not hold, even though rebatePrice is set.
        val rebateWithoutGold = GiftInfoModel().apply { giftType = 1; rebatePrice = 30 }

        assertTrue(vip.isValidVipGift)
        assertFalse(expiredHot.isValidSpreadGift)
        assertFalse(expiredHot.isValidTime)
        assertTrue(rebate.isValidRebate)
        assertFalse(rebateWithoutGold.isValidRebate)
    }

    @Test
    fun silverGiftsCostTheirSilverAndBackpackItemsDifferByExpiry() {
        assertEquals(8, GiftInfoModel().apply { silver = 8 }.giftPrice)
        // Gold takes priority when it is set, so the price is 5, not the silver 8.
        assertEquals(5, GiftInfoModel().apply { gold = 5; silver = 8 }.giftPrice)
        val a = GiftInfoModel().apply { gift_id = 1; expire_time = 100 }
        val b = GiftInfoModel().apply { gift_id = 1; expire_time = 200 }
        // Both items have id 1 but expiries of 100 and 200, so they count as different items.
        assertFalse(a.isSameGift(b))
        assertTrue(a.isSameGift(GiftInfoModel().apply { gift_id = 1; expire_time = 100 }))
        assertFalse(a.isSameGift(null))
    }
}
