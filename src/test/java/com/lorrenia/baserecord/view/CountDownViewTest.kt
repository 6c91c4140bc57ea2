/*
 * Robolectric tests of CountDownView with time under the test's control. The computation scheduler
 * is replaced by a TestScheduler, so the count moves only when advanceTimeBy is called. The view
 * sits in a real activity window, and its listener logs "end" and "hidden" in the order they fire.
 * The tests check a three-second run, clamping of the seconds, and hiding the view mid-count.
 */
package com.lorrenia.baserecord.view

import android.app.Activity
import android.app.Application
import android.view.View
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CountDownViewTest {

    private val clock = TestScheduler()
    private val events = mutableListOf<String>()
    private lateinit var view: CountDownView

    @Before
    fun setUp() {
        // RxJava timers run on the computation scheduler by default, so they now follow this
        // clock.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Built with an empty attribute set, so the view starts from its defaults.
        view = CountDownView(activity, Robolectric.buildAttributeSet().build())
        // In a window, as on the record screens: hiding is reported to attached views only.
        activity.setContentView(view)
        view.timeEndListener = object : CountDownView.TimeEndListener {
            override fun onTimeEnd() {
                events.add("end")
            }

            override fun onHidden() {
                events.add("hidden")
            }
        }
    }

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    @Test
    fun countsDownTheSecondsThenHidesAndEnds() {
        view.countSecond = 3
        view.startCountDown()
        assertEquals(View.VISIBLE, view.visibility)

        // After 2 of 3 seconds the view is still visible and nothing has fired.
        clock.advanceTimeBy(2, TimeUnit.SECONDS)
        assertEquals(View.VISIBLE, view.visibility)
        assertEquals(emptyList<String>(), events)

        // At the third second the view is hidden, and "hidden" is logged before "end".
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        assertEquals(View.GONE, view.visibility)
        assertEquals(listOf("hidden", "end"), events)

        // The timer is gone with the view: no second end.
        clock.advanceTimeBy(5, TimeUnit.SECONDS)
        assertEquals(listOf("hidden", "end"), events)
    }

    @Test
    fun secondsAreHeldBetweenOneAndSix() {
        // Values are clamped to 1 to 6: 10 reads back as 6 and 0 as 1.
        view.countSecond = 10
        assertEquals(6, view.countSecond)
        view.countSecond = 0
        assertEquals(1, view.countSecond)
    }

    @Test
    fun hidingTheViewStopsTheCountWithoutAnEnd() {
        view.countSecond = 3
        view.startCountDown()
        clock.advanceTimeBy(1, TimeUnit.SECONDS)

        // Any hide ends as GONE, even when INVISIBLE is asked for.
        view.visibility = View.INVISIBLE
        assertEquals(View.GONE, view.visibility)

        // Five seconds past a three-second count, no "end" has fired.
        clock.advanceTimeBy(5, TimeUnit.SECONDS)
        assertEquals(false, events.contains("end"))
    }
}
