/*
 * Tests the two send controls. The combo ring counts toward its max, each tap while it counts
 * sends again, and the end of the count fires finish and then dismiss only once. In the send bar,
 * the mode and count passed to setSendMode decide whether a tap sends and what the button says.
 * Showing the quantity choices keeps the debris label.
 */
package com.lorrenia.live.module.gift.view.select

import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class GiftSendViewsTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun eachTapOfTheComboSendsAgainAndTheRingRunningOutEndsItOnce() {
        val events = ArrayList<String>()
        val circle = GiftSendCircleView(context)
        // With a max of 1000, the 1500 ms idled below is enough for the count to run out.
        circle.setMax(1000)
        circle.setCallBack(object : GiftSendCircleView.GiftSendCircleCallback {
            override fun onStart() {
                events.add("start")
            }

            override fun onFinish() {
                events.add("finish")
            }

            override fun onSend() {
                events.add("send")
            }
        })
        circle.setListern(object : GiftSendCircleView.GiftSendCircleListener {
            override fun onDismiss() {
                events.add("dismiss")
            }
        })

        circle.startCounting()
        // Each tap during the count adds another send event.
        circle.performClick()
        circle.performClick()
        assertTrue(circle.isCounting())
        // Running the main looper for 1.5 seconds lets the count end, which fires finish and then
        // dismiss.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS)
        // Stopping after the count has already ended adds no second finish or dismiss.
        circle.stopCounting()

        assertFalse(circle.isCounting())
        assertEquals(listOf("start", "send", "send", "finish", "dismiss"), events)
    }

    @Test
    fun theSendBarSendsOnlyWhatTheSelectedGiftAllows() {
        val sent = ArrayList<Int>()
        val bar = GiftSendLayout(context)
        bar.setSendListener(object : GiftSendLayout.GiftSendListener {
            override fun onSend(quantity: Int) {
                sent.add(quantity)
            }
        })
        // Child 1 of the send bar is its button.
        val button = bar.getChildAt(1) as TextView

        bar.setSendMode(GiftSendLayout.GiftSendMode.DEFAULT, 0)
        button.performClick()
        // Debris mode with a count of 0 does not send.
        bar.setSendMode(GiftSendLayout.GiftSendMode.DEBRIS, 0)
        button.performClick()
        bar.setSendMode(GiftSendLayout.GiftSendMode.DEBRIS, 12)
        button.performClick()
        bar.setSendMode(GiftSendLayout.GiftSendMode.BACKPACK, 2)
        button.performClick()

        // Four taps produce only two sends, each with a quantity of 1, whatever count was passed
        // with the mode.
        assertEquals(listOf(1, 1), sent)
        // Backpack mode shows its count in the button label.
        assertEquals("Use (2)", button.text.toString())
    }

    @Test
    fun showingTheQuantitiesKeepsTheDebrisCountOnTheButton() {
        val bar = GiftSendLayout(context)
        val button = bar.getChildAt(1) as TextView
        bar.setSendMode(GiftSendLayout.GiftSendMode.DEBRIS, 12)
        // Showing the quantity choices keeps the debris label with its count of 12 and leaves the
        // button enabled.
        bar.setQuantitysVisibility(true)
        assertEquals("Exchange (12)", button.text.toString())
        assertTrue(button.isEnabled)
    }
}
