/*
 * Drives the free-gift pager adapter with a panel that records what the adapter asks of it.
 * Loading splits the gifts into pages of eight and reports the load to the panel. The default
 * selection is the first gift, unless that gift's source is locked. A repeat tap on the selected
 * gift is not reported again, and an unknown gift falls back to the default on page 0. Backpack
 * counts are copied onto the shown gifts by id. LiveGiftCache.lockedSources is shared, so it is
 * cleared after each test.
 */
package com.lorrenia.live.module.gift.adapter

import org.robolectric.RuntimeEnvironment
import com.lorrenia.framework.App
import com.lorrenia.live.LiveGiftCache
import com.lorrenia.live.model.GiftInfoModel
import com.lorrenia.live.model.response.GiftBackpackResponse
import com.lorrenia.live.module.gift.listener.GiftPanelActions
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class GiftPagerAdapterTest {

    private class Panel : GiftPanelActions {
        /**
         * Ids of each gift the adapter asked the panel to select, in order, with null standing for
         * an empty selection.
         */
        val selected = ArrayList<Int?>()
        /**
         * Counts the refreshPage calls, and the load test expects exactly one.
         */
        var loaded = 0
        override fun selectGift(gift: GiftInfoModel?) {
            selected.add(gift?.gift_id)
        }

        override fun refreshPage() {
            loaded++
        }
    }

    private val panel = Panel()
    private val adapter = FreeGiftPagerAdapter(RuntimeEnvironment.getApplication(), panel)

    /**
     * Only gift 1 is in the lucky-coins category, and the lock tests block it by adding the KTV
     * source.
     */
    private fun gifts(count: Int) = (1..count).map { id ->
        GiftInfoModel().apply { gift_id = id; category = if (id == 1) GiftInfoModel.CATEGORY_LUCKY_COINS else GiftInfoModel.CATEGORY_FREE }
    }

    @Before
    fun setUp() {
        App.INSTANCE = RuntimeEnvironment.getApplication()
    }

    @After
    fun tearDown() {
        LiveGiftCache.lockedSources.clear()
    }

    @Test
    fun giftsFillPagesOfEightAndTheLoadIsReported() {
        adapter.loadGifts(gifts(19))
        // 19 gifts at eight per page make pages of 8, 8 and 3, so there are three pages.
        assertEquals(3, adapter.count)
        assertEquals(true, adapter.isLoaded)
        assertEquals(1, panel.loaded)
    }

    @Test
    fun theDefaultGiftIsTheFirstUnlessItsPanelIsLocked() {
        adapter.loadGifts(gifts(3))
        adapter.selectDefaultGift()
        LiveGiftCache.lockedSources.add("KTV")
        // With KTV locked, gift 1 is skipped and gift 2 becomes the default, which gives the
        // recorded selections 1 then 2.
        adapter.selectDefaultGift()
        assertEquals(listOf<Int?>(1, 2), panel.selected)
        assertEquals(true, adapter.findComponentModelById(2)!!.isSelected)
    }

    @Test
    fun aLockedOnlyGiftLeavesNoDefault() {
        adapter.loadGifts(gifts(1))
        LiveGiftCache.lockedSources.add("KTV")
        // The only gift is locked, so nothing is reported at all, not even a null selection.
        adapter.selectDefaultGift()
        assertEquals(listOf<Int?>(), panel.selected)
    }

    @Test
    fun aTapSelectsOnceAndAnUnknownGiftFallsBackToTheDefault() {
        val list = gifts(10)
        adapter.loadGifts(list)
        // Page 1 holds the gifts with ids 9 to 16, so list[9], which has id 10, is on it.
        adapter.onPageSelected(1)
        adapter.onGiftSelected(list[9], 1)
        // A second tap on the gift that is already selected is not reported again.
        adapter.onGiftSelected(list[9], 1)
        assertEquals(listOf<Int?>(10), panel.selected)
        assertEquals(1, adapter.selectedPage)

        // Id 99 is not loaded, so the adapter selects the default gift 1 and moves back to page 0.
        adapter.selectGift(GiftInfoModel().apply { gift_id = 99 })
        assertEquals(1, panel.selected.last())
        assertEquals(0, adapter.selectedPage)
    }

    @Test
    fun backpackCountsReachTheFreeGiftsShown() {
        val list = gifts(2)
        adapter.loadGifts(list)
        adapter.updateFreeGifts(GiftBackpackResponse().apply {
            // Gift 42 is not among the loaded gifts and is ignored.
            free_gifts = listOf(GiftInfoModel().apply { gift_id = 2; gift_num = 6 }, GiftInfoModel().apply { gift_id = 42; gift_num = 1 })
        })
        // A null response leaves the counts as they were.
        adapter.updateFreeGifts(null)
        assertEquals(6, list[1].gift_num)
    }
}
