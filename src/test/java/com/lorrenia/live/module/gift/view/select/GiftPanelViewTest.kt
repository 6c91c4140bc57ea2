/*
 * Tests the gift panel base class through a small subclass that pages free gifts and reports its
 * selection to a GiftEventCallback. A gift asked for before the list arrives is kept and selected
 * once the gifts are set. The state controller makes only the panel registered for the refreshed
 * type active. Marking a panel empty clears its selection, shows its empty view and reports the
 * tab state. Both callbacks write to one list, so the order of their events can be asserted.
 */
package com.lorrenia.live.module.gift.view.select

import android.content.Context
import android.view.View
import org.robolectric.RuntimeEnvironment
import com.lorrenia.framework.App
import com.lorrenia.live.R
import com.lorrenia.live.model.GiftInfoModel
import com.lorrenia.live.module.gift.adapter.FreeGiftPagerAdapter
import com.lorrenia.live.module.gift.adapter.GiftPagerAdapter
import com.lorrenia.live.module.gift.listener.GiftEventCallback
import com.lorrenia.live.module.gift.state.GiftStateController
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class GiftPanelViewTest {

    /** A panel as the gift tabs are made: its pages of free gifts, its selection reported up. */
    class TestPanel(context: Context, private val type: Int) : GiftPanelView(context, null, 0) {
        /**
         * The type number is reported as from in onGiftSelected and as panel in onTabStateChanged.
         */
        override fun getGiftType() = type
        override fun getContentLayoutResId() = R.layout.layout_room_gift_layout
        override fun createPageAdapter(): GiftPagerAdapter = FreeGiftPagerAdapter(context, this)
        /**
         * Stores the gift and reports it upward, tagged with this panel's type.
         */
        override fun selectGift(gift: GiftInfoModel?) {
            selectedGift = gift
            panelListener?.onGiftSelected(gift, type)
        }

        override fun onGiftRemoved(model: GiftInfoModel?) {}
        override fun onDestroy() {}
    }

    private val context = RuntimeEnvironment.getApplication()
    private val selections = ArrayList<String>()
    private val selector = object : GiftEventCallback {
        override fun onGiftSelected(gift: GiftInfoModel?, from: Int) {
            // Recorded as type:id, for example 1:3.
            selections.add("$from:${gift?.gift_id}")
        }

        override fun onTabStateChanged(panel: Int, enabled: Boolean?) {
            // Recorded as "empty panel:enabled", where true follows an empty panel and false
            // follows one that has gifts.
            selections.add("empty $panel:$enabled")
        }
    }

    @Before
    fun setUp() {
        App.INSTANCE = RuntimeEnvironment.getApplication()
    }

    private fun gifts(vararg ids: Int) = ids.map { id -> GiftInfoModel().apply { gift_id = id } }

    @Test
    fun aGiftAskedForBeforeTheGiftsCameIsSelectedOnceTheyLoad() {
        val panel = TestPanel(context, 1)
        panel.panelListener = selector
        val list = gifts(1, 2, 3)

        // No gifts are loaded yet, so this only records gift 3 as the wanted one.
        panel.showGift(list[2])
        panel.setGifts(list)

        // setGifts first reports the tab as not empty and then selects the pending gift 3.
        assertEquals(listOf("empty 1:false", "1:3"), selections)
        assertEquals(3, panel.selectedGift?.gift_id)
    }

    @Test
    fun theControllerShowsOnePanelAndAnEmptyPanelDropsItsSelection() {
        val gifts = TestPanel(context, 1)
        val backpack = TestPanel(context, 3)
        backpack.panelListener = selector
        val controller = GiftStateController()
        controller.register(1, gifts)
        controller.register(3, backpack)

        // Refreshing type 3 makes the backpack panel active and the gifts panel inactive.
        controller.refresh(3)
        assertEquals(false, gifts.isActive())
        assertEquals(true, backpack.isActive())

        backpack.setGifts(gifts(7))
        // Marking the panel empty drops the selection of gift 7, shows the empty view and reports
        // true for panel 3.
        backpack.setEmptyView(true)
        assertEquals(null, backpack.selectedGift)
        assertEquals(View.VISIBLE, backpack.findViewById<View>(R.id.gift_panel_empty).visibility)
        assertEquals("empty 3:true", selections.last())
    }
}
