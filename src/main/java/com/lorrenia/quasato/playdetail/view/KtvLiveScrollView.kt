/*
 * Fills a horizontal row with one avatar per live or party item. Once startScroll is called, it
 * moves the row by STEP_PX every STEP_MS on the main looper until stopScroll or release. The view
 * is gone while the row is empty. The scrolling flag keeps repeated startScroll calls from posting
 * the step twice, so callers can tie start and stop to the page's visibility.
 */
package com.lorrenia.quasato.playdetail.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.trend.bean.LivePartyItem

/**
 * The live and party rooms that sing the played song: a strip of the hosts' pictures that scrolls
 * by itself (back to the start at its end) while the page shows; a tap opens the room.
 */
class KtvLiveScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    HorizontalScrollView(context, attrs, defStyleAttr) {

    private val row = LinearLayout(context)
    private val scroller = Handler(Looper.getMainLooper())
    private var scrolling = false

    private val step = object : Runnable {
        override fun run() {
            // How far the strip can scroll: the row's width minus the visible width. At zero or
            // less every avatar fits, and the step only reschedules itself. For a 600px row in a
            // 400px view, scrollX climbs 2px every 30ms up to 200, then jumps back to 0.
            val end = row.width - width
            if (end > 0) {
                if (scrollX >= end) scrollTo(0, 0) else scrollBy(STEP_PX, 0)
            }
            scroller.postDelayed(this, STEP_MS)
        }
    }

    init {
        isHorizontalScrollBarEnabled = false
        row.orientation = LinearLayout.HORIZONTAL
        addView(row, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
        visibility = View.GONE
    }

    fun setData(items: List<LivePartyItem>?) {
        row.removeAllViews()
        val size = resources.getDimensionPixelSize(R.dimen.player_live_avatar_size)
        items?.forEach { item ->
            val avatar = ImageView(context)
            avatar.scaleType = ImageView.ScaleType.CENTER_CROP
            ImageLoader2.with(this).load(item.profileImage).placeholder(R.drawable.singer_place_holder).into(avatar)
            avatar.setOnClickListener { UrlRouter.open(context, item.url) }
            val params = LinearLayout.LayoutParams(size, size)
            // The gap after each avatar is a quarter of its size.
            params.marginEnd = size / 4
            row.addView(avatar, params)
        }
        // No items, or null, hides the strip; the scroll returns to the start for the new row.
        visibility = if (row.childCount > 0) View.VISIBLE else View.GONE
        scrollTo(0, 0)
    }

    fun startScroll() {
        if (scrolling) return
        scrolling = true
        scroller.postDelayed(step, STEP_MS)
    }

    fun stopScroll() {
        scrolling = false
        scroller.removeCallbacks(step)
    }

    fun release() {
        stopScroll()
        row.removeAllViews()
    }

    companion object {
        private const val STEP_PX = 2
        private const val STEP_MS = 30L
    }
}
