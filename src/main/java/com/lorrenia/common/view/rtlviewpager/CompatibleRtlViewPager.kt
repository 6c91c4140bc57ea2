/*
 * Presents a ViewPager whose caller-facing page indices run in logical order, while under
 * right-to-left layout the base pager works in mirrored positions. setAdapter wraps the adapter in
 * ReversedPagerAdapter, and getAdapter hands back the caller's adapter. setCurrentItem,
 * getCurrentItem and the page change listeners convert between the two orders with count - i - 1.
 * rtlEnabled is read once at construction, whereas ReversedPagerAdapter asks ResourceUtils.isRtl()
 * on every call. When enableChangePageByClick is set, a tap on a child whose tag is an Int selects
 * that logical page.
 */
package com.lorrenia.common.view.rtlviewpager

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.lorrenia.framework.utils.ResourceUtils
import kotlin.math.abs

open class CompatibleRtlViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    /**
     * Maps each caller listener to its wrapper so removeOnPageChangeListener can find the instance
     * the base class holds.
     */
    private val listenerMap = HashMap<ViewPager.OnPageChangeListener, RtlPageChangeListener>()
    private val rtlEnabled = ResourceUtils.isRtl()
    // Set while the base class pages by itself and passes base positions to setCurrentItem.
    private var basePositionCall = false

    /**
     * Off by default; dispatchTouchEvent checks it on every event.
     */
    var enableChangePageByClick = false

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (enableChangePageByClick) {
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> {
                    touchDownX = ev.x
                    touchDownY = ev.y
                }
                MotionEvent.ACTION_UP -> {
                    val x = ev.x
                    val y = ev.y
                    // Movement beyond touchSlop on either axis counts as a drag and skips the tap
                    // handling.
                    if(abs(x - touchDownX) > touchSlop || abs(y - touchDownY) > touchSlop)
                        return super.dispatchTouchEvent(ev)
                    val child = findChildAt(ev)
                    if (child != null) {
                        // The tag is taken as a logical index, because setCurrentItem mirrors it
                        // under RTL.
                        val pageIndex = child.tag as? Int
                        if (pageIndex != null && currentItem != pageIndex) {
                            setCurrentItem(pageIndex)
                        }
                    }
                }
            }
        }
        // Every event still reaches the base class, including a tap already handled above.
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Compares raw screen coordinates with each child's on-screen bounds, excluding edges; the
     * first child in child order that contains the point wins.
     */
    private fun findChildAt(event: MotionEvent): View? {
        val childCount = childCount
        val location = IntArray(2)

        for (i in 0 until childCount) {
            val childAt = getChildAt(i)
            childAt.getLocationOnScreen(location)
            val left = location[0]
            val top = location[1]
            val right = left + childAt.width
            val bottom = top + childAt.height

            if (event.rawX > left && event.rawX < right && event.rawY > top && event.rawY < bottom) {
                return childAt
            }
        }
        return null
    }

    override fun setAdapter(adapter: PagerAdapter?) {
        super.setAdapter(if (adapter != null) ReversedPagerAdapter(adapter) else adapter)
        // Starts on logical page 0, which under RTL is base position count - 1, for example 4 of 5
        // pages.
        setCurrentItem(0)
    }

    override fun getAdapter(): PagerAdapter? {
        // The cast holds because setAdapter wraps every non-null adapter.
        return (super.getAdapter() as ReversedPagerAdapter?)?.delegate
    }

    override fun getCurrentItem(): Int {
        val currentItem = super.getCurrentItem()
        val adapter = super.getAdapter()
        // Uses the wrapper's count; for example, 5 pages with base item 1 report logical page 3.
        return if(adapter != null && rtlEnabled) adapter.count - currentItem - 1 else currentItem
    }

    /**
     * Base key paging passes base positions, so the flag stops setCurrentItem(item, smoothScroll)
     * from mirroring them; finally clears it even if the call throws.
     */
    override fun executeKeyEvent(event: KeyEvent): Boolean {
        basePositionCall = true
        try {
            return super.executeKeyEvent(event)
        } finally {
            basePositionCall = false
        }
    }

    override fun setCurrentItem(item: Int, smoothScroll: Boolean) {
        val adapter = super.getAdapter()
        // Only this overload honours basePositionCall; the one-argument setCurrentItem always
        // mirrors.
        val currentItem = if(!basePositionCall && adapter != null && rtlEnabled) adapter.count - item - 1 else item
        super.setCurrentItem(currentItem, smoothScroll)

    }

    override fun setCurrentItem(item: Int) {
        val adapter = super.getAdapter()
        val currentItem = if(adapter != null && rtlEnabled) adapter.count - item - 1 else item
        super.setCurrentItem(currentItem)
    }

    override fun setOnPageChangeListener(listener: ViewPager.OnPageChangeListener) {
        // This wrapper is not stored in listenerMap, so removeOnPageChangeListener cannot remove
        // it.
        super.setOnPageChangeListener(RtlPageChangeListener(listener))
    }

    override fun addOnPageChangeListener(listener: ViewPager.OnPageChangeListener) {
        val realListener = RtlPageChangeListener(listener)
        // Adding the same listener twice replaces its entry, so only the latest wrapper can be
        // removed later.
        listenerMap[listener] = realListener
        super.addOnPageChangeListener(realListener)
    }

    override fun removeOnPageChangeListener(listener: ViewPager.OnPageChangeListener) {
        val realListener = listenerMap.remove(listener)
        if(realListener != null)
            super.removeOnPageChangeListener(realListener)
    }

    private inner class RtlPageChangeListener(private val listener: ViewPager.OnPageChangeListener) : ViewPager.OnPageChangeListener {

        /**
         * Under RTL, turns the base scroll position and pixels into the logical page and offset of
         * the same motion. Page widths come from the wrapping adapter, so they are already
         * mirrored; at rest, offsetPixels 0 skips the loop and the position is simply mirrored.
         */
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            val width = this@CompatibleRtlViewPager.width
            val adapter = super@CompatibleRtlViewPager.getAdapter()
            var offsetPixels = positionOffsetPixels
            var offset = positionOffset
            var pos = position
            if(rtlEnabled && adapter != null) {
                val count = adapter.count
                // walk forward over the pages until the scrolled pixels are used up
                var remainingPixels = ((1 - adapter.getPageWidth(pos)) * width).toInt() + offsetPixels
                // For example, width 1000, full-width pages, 5 pages, base 2 scrolled 300 px: the
                // loop steps to base 3 leaving -700, so the listener gets logical page 1 with 700
                // px and offset 0.7.
                while (pos < count && remainingPixels > 0) {
                    remainingPixels -= (adapter.getPageWidth(++pos) * width).toInt()
                }
                pos = (count - pos - 1)
                offsetPixels = -remainingPixels
                val pageWidthPixels = width * adapter.getPageWidth(count - pos - 1)
                offset = offsetPixels / pageWidthPixels
            }
            listener.onPageScrolled(pos, offset, offsetPixels)
        }

        override fun onPageSelected(position: Int) {
            val adapter = super@CompatibleRtlViewPager.getAdapter()
            // For example, base 4 of 5 pages is reported as logical page 0.
            val selectedPosition = if(rtlEnabled && adapter != null) adapter.count - position - 1 else position
            listener.onPageSelected(selectedPosition)
        }

        override fun onPageScrollStateChanged(state: Int) {
            // The state carries no position, so it passes through unchanged.
            listener.onPageScrollStateChanged(state)
        }

    }

    private var touchDownX = 0f
    private var touchDownY = 0f
    /**
     * A fixed 10 pixels, not scaled by screen density.
     */
    private val touchSlop = 10.0F
}
