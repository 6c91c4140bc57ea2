/*
 * Opens the full gift selector in a Robolectric activity, with two cached gifts and a page
 * listener that records the panel's calls. openPanel sets up the view, attaches the listener and
 * shows the panel. It then runs the main looper until a gift is selected, because the tab sorts
 * its gifts off the main thread. The tests check that the first gift is preselected and one tap
 * sends one of it, and that an accepted full-screen gift closes and then hides the panel. They
 * also check that a refused send leaves the panel open and that a gold change shows on the open
 * panel. The gift cache and gold are reset after each test.
 */
package com.lorrenia.live.module.gift.view

import android.app.Activity
import android.widget.TextView
import com.lorrenia.framework.App
import com.lorrenia.live.LiveGiftCache
import com.lorrenia.live.R
import com.lorrenia.live.config.AppConfig
import com.lorrenia.live.model.GiftInfoModel
import com.lorrenia.live.module.gift.listener.GiftActionListener
import com.lorrenia.live.module.gift.view.select.GiftSendLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class GiftSelectorViewTest {

    /** The page that opened the panel, writing down what the panel asks of it. */
    private class Page(private val accept: Boolean) : GiftActionListener {
        /**
         * The panel's send, flush, recharge, close and hide calls as short strings, in the order
         * they were made, which is what the tests assert on.
         */
        val calls = ArrayList<String>()
        override fun onViewAttached(view: GiftSelectorView) {}
        override fun sendGift(gift: GiftInfoModel, count: Int): Boolean {
            calls.add("send ${gift.gift_id} x$count")
            // The panel acts on this result: true means the send went through, and false leaves
            // the panel open.
            return accept
        }
        override fun sendPendingGifts() { calls.add("flush") }
        override fun sendSingleGift(gift: GiftInfoModel) {}
        override fun sendLuckyBox(boxGift: GiftInfoModel) {}
        override fun canSendGift(gift: GiftInfoModel) = true
        override fun sendPropsToBackpack(backpackGift: GiftInfoModel) {}
        override fun mergeGiftDebris(giftId: Int) {}
        override fun onGiftSelectionChanged(gift: GiftInfoModel) {}
        override fun isGiftPanelLocked() = false
        override fun onTipClicked() { calls.add("recharge") }
        override fun showRechargeDialog() {}
        override fun onNobleClick() {}
        override fun openUrl(url: String) {}
        override fun closeGiftPanel() { calls.add("close") }
        override fun hideGiftPanel() { calls.add("hide") }
    }

    private lateinit var activity: Activity

    @Before
    fun setUp() {
        App.INSTANCE = RuntimeEnvironment.getApplication()
        // Gift 2 is the full-screen gift that the close test sends.
        LiveGiftCache.giftList = mutableListOf(
            GiftInfoModel().apply { gift_id = 1; gold = 10 },
            GiftInfoModel().apply { gift_id = 2; gold = 20; animType = GiftInfoModel.ANIM_FULL_SCREEN })
        // setup() takes the activity through to resumed, so the view can be attached and measured.
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        LiveGiftCache.giftList = null
        AppConfig.holder.setGold(0)
    }

    private fun openPanel(page: Page): GiftSelectorView {
        val view = GiftSelectorView(activity)
        activity.setContentView(view)
        view.initPage(0)
        view.setIGiftViewListener(page)
        view.onShow()
        // the tab sorts its gifts on a worker thread and shows them on the main looper
        for (wait in 0 until 250) {
            ShadowLooper.idleMainLooper()
            // Waits up to 250 rounds of 20 ms, about five seconds, for the sorted gifts to arrive
            // and the first one to be selected.
            if (view.giftSelected != null) break
            Thread.sleep(20)
        }
        return view
    }

    /**
     * The send bar's second child is its send button.
     */
    private fun sendButton(view: GiftSelectorView) =
        (view.findViewById<GiftSendLayout>(R.id.gift_send_layout)).getChildAt(1) as TextView

    @Test
    fun theFirstGiftIsSelectedAndSendingItStartsACombo() {
        val page = Page(accept = true)
        val view = openPanel(page)
        assertEquals(1, view.giftSelected?.gift_id)

        sendButton(view).performClick()

        // One tap sends one of gift 1, with no close or hide, because gift 1 is not full-screen.
        assertEquals(listOf("send 1 x1"), page.calls)
    }

    @Test
    fun aFullScreenGiftClosesThePanelAndARefusedSendKeepsItOpen() {
        val refused = Page(accept = false)
        val view = openPanel(refused)
        sendButton(view).performClick()
        // The refused send is recorded, with no close or hide after it.
        assertEquals(listOf("send 1 x1"), refused.calls)

        val page = Page(accept = true)
        val second = openPanel(page)
        // Selects gift 2 and sends it directly, without going through the button.
        second.syncGiftSelection(LiveGiftCache.giftList[1])
        second.sendGift(LiveGiftCache.giftList[1], 1)
        // The accepted full-screen send is followed by close and then hide, in that order.
        assertEquals(listOf("send 2 x1", "close", "hide"), page.calls)
    }

    @Test
    fun aBalanceChangeIsShownOnTheOpenPanel() {
        val view = openPanel(Page(accept = true))

        // Setting the shown gold balance only reaches the panel once the main looper runs, which
        // then writes 70 into rich_count.
        AppConfig.holder.setGoldBalance(70)
        ShadowLooper.idleMainLooper()

        assertEquals("70", view.findViewById<TextView>(R.id.rich_count).text.toString())
    }
}
