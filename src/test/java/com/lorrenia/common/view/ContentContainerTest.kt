/*
 * Switches an inflated ContentContainer between its loading, empty and content states, and checks
 * the content child's visibility after each switch. The main looper is advanced by hand so that
 * delayed switches run inside the test. The last test draws an InsLoadingView holding a
 * ColorDrawable, which has no intrinsic size, to show that drawing does not throw.
 */
package com.lorrenia.common.view

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import com.lorrenia.common.R
import com.lorrenia.framework.App
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ContentContainerTest {

    /**
     * JUnit makes a new test instance for each test method, so every test starts from a freshly
     * inflated container.
     */
    private val container = LayoutInflater.from(RuntimeEnvironment.getApplication())
        .inflate(R.layout.common_fragment_list, null) as ContentContainer
    private val content = container.findViewById<View>(R.id.contentcontainer_content)

    @Test
    fun withTheEmptyStateOffAnEmptyListShowsTheContent() {
        container.showLoading()
        // With the empty state turned off, showEmpty is expected to leave the content visible
        // instead of hiding it.
        container.setEmptyEnabled(false)
        container.showEmpty()
        assertEquals(View.VISIBLE, content.visibility)
    }

    @Test
    fun aDelayedContentIsDroppedWhenAnotherStateComesFirst() {
        container.showLoading()
        container.showContent(500)
        container.showEmpty()
        // The content switch was asked for 500 ms later, but showEmpty came first. Content is
        // still invisible after 600 ms, so the pending switch must have been dropped.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        assertEquals(View.INVISIBLE, content.visibility)

        // With no state following it, the same delayed switch takes effect once the looper passes
        // 500 ms.
        container.showContent(500)
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        assertEquals(View.VISIBLE, content.visibility)
    }

    @Test
    fun aLoadingRingDrawsAColourWithoutIntrinsicSize() {
        // App.INSTANCE is set first because the ring is built with it as its context.
        App.INSTANCE = RuntimeEnvironment.getApplication()
        val ring = InsLoadingView(App.INSTANCE)
        ring.setImageDrawable(ColorDrawable(Color.RED))
        ring.layout(0, 0, 100, 100)
        // Nothing is asserted; the test passes as long as draw does not throw.
        ring.draw(Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)))
    }
}
