/*
 * Tests how FloatViewManager moves a floating bubble between screens, closes it through its
 * listener, and shows nothing while disabled. The manager is a shared object that keeps its state
 * between tests. tearDown therefore re-enables it, dismisses any bubble and drops the listener
 * after each test. Bubble is the smallest FloatViewBase, using a plain View as its head and itself
 * as its container. The listener records show, dismiss and click, and calls dismiss from inside
 * onDismiss.
 */
package com.lorrenia.common.view.floatview

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.lorrenia.common.view.floatwindow.FloatWindowManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FloatViewManagerTest {

    class Bubble(context: Context) : FloatViewBase(context, null) {
        private val head = View(context)
        override fun getHeadView(): View = head
        override fun getContainerView(): View = this
    }

    private val events = ArrayList<String>()

    @After
    fun tearDown() {
        // This undoes what the tests change, so the next test finds an enabled manager with
        // nothing showing and no listener.
        FloatViewManager.setEnabled(true)
        FloatViewManager.dismiss()
        FloatViewManager.setListener(null)
    }

    private fun listener() = object : FloatViewListener {
        override fun onShow(view: FloatView) { events.add("show") }
        // Dismissing from inside the callback calls back into the manager while it is still
        // reporting the dismissal.
        override fun onDismiss(view: FloatView, pause: Boolean) { events.add("dismiss $pause"); FloatViewManager.dismiss() }
        override fun onClick(view: FloatView) { events.add("click") }
        override fun onDragBegin(view: FloatView) {}
        override fun onDragEnd(view: FloatView) {}
        override fun onMove(view: FloatView) {}
        override fun onRelease(view: FloatView) {}
        override fun onCollapse(view: FloatView) {}
    }

    @Test
    fun theBubbleFollowsTheStartedScreenAndClosesThroughItsListener() {
        FloatViewManager.setListener(listener())
        val first = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The screen is started before show, and the bubble is expected under this screen's
        // content view.
        FloatViewManager.onActivityStart(first)
        val bubble = Bubble(first)
        FloatViewManager.show(bubble)
        assertSame(first.findViewById<ViewGroup>(android.R.id.content), bubble.parent)
        assertTrue(FloatWindowManager.isShowing())

        val second = Robolectric.buildActivity(Activity::class.java).setup().get()
        FloatViewManager.onActivityStart(second)
        // The second screen starts before the first one stops, as in a forward navigation, and the
        // bubble is expected to move to the second screen's content view.
        FloatViewManager.onActivityStop(first)
        assertSame(second.findViewById<ViewGroup>(android.R.id.content), bubble.parent)

        FloatViewManager.closeViewFlow(true)
        assertFalse(FloatViewManager.isShowing)
        // The true passed to closeViewFlow arrives as the pause flag of onDismiss, and show was
        // heard only once.
        assertEquals(listOf("show", "dismiss true"), events)
    }

    @Test
    fun aDisabledManagerShowsNothing() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        FloatViewManager.onActivityStart(activity)
        // The manager is disabled after the screen has started, and show still adds nothing.
        FloatViewManager.setEnabled(false)
        FloatViewManager.show(Bubble(activity))
        assertFalse(FloatViewManager.isShowing)
    }
}
