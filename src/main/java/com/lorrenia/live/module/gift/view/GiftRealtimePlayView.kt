package com.lorrenia.live.module.gift.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.live.R
import com.lorrenia.live.model.GiftPlayModel
import com.lorrenia.live.module.gift.listener.GiftEventCallback
import java.util.LinkedList

/**
 * Shows sent gifts one at a time as a row (sender, "sent", the gift, the count) for
 * [SHOW_MILLIS]; a tap on the sender or the row goes to [eventCallback].
 */
class GiftRealtimePlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var eventCallback: GiftEventCallback? = null

    private val queue = LinkedList<GiftPlayModel>()
    private val handler = Handler(Looper.getMainLooper())
    private val density = resources.displayMetrics.density
    private val row = LinearLayout(context)
    private val avatar = ImageView(context)
    private val text = TextView(context)
    private val giftIcon = ImageView(context)
    private val count = TextView(context)
    private var current: GiftPlayModel? = null
    private var paused = false
    private val endCurrent = Runnable { showNext() }

    init {
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL
        row.background = GradientDrawable().apply {
            cornerRadius = 20 * density
            setColor(Color.parseColor("#99000000"))
        }
        val iconSize = (36 * density).toInt()
        text.setTextColor(Color.WHITE)
        count.setTextColor(Color.parseColor("#FFFFD54F"))
        row.addView(avatar, LinearLayout.LayoutParams(iconSize, iconSize))
        row.addView(text, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        row.addView(giftIcon, LinearLayout.LayoutParams(iconSize, iconSize))
        row.addView(count, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        row.visibility = View.GONE
        addView(row, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        avatar.setOnClickListener { current?.let { eventCallback?.onSenderClicked(it) } }
        row.setOnClickListener { current?.let { eventCallback?.onPlayerTapped(it) } }
    }

    fun enqueue(model: GiftPlayModel) {
        queue.add(model)
        if (current == null && !paused) {
            showNext()
        }
    }

    fun isPlaying(): Boolean = current != null

    fun pause() {
        paused = true
    }

    fun resume() {
        paused = false
        if (current == null) {
            showNext()
        }
    }

    fun clear() {
        queue.clear()
        handler.removeCallbacks(endCurrent)
        current = null
        row.visibility = View.GONE
    }

    private fun showNext() {
        handler.removeCallbacks(endCurrent)
        val next = if (paused) null else queue.poll()
        current = next
        if (next == null) {
            row.visibility = View.GONE
            return
        }
        val sender = next.fromUser
        text.text = context.getString(R.string.stgift_realtime_sent, sender?.stageName ?: "")
        count.text = context.getString(R.string.stgift_send_quantity, maxOf(next.count, next.mAllSeatGuestcount))
        ImageLoader2.with(this).load(sender?.avatar).placeholder(R.drawable.user_avatar_default).into(avatar)
        ImageLoader2.with(this).load(next.gift?.iconUrl).into(giftIcon)
        row.visibility = View.VISIBLE
        handler.postDelayed(endCurrent, SHOW_MILLIS)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (current != null) {
            handler.removeCallbacks(endCurrent)
            handler.postDelayed(endCurrent, SHOW_MILLIS)
        }
    }

    override fun onDetachedFromWindow() {
        handler.removeCallbacks(endCurrent)
        super.onDetachedFromWindow()
    }

    companion object {
        const val SHOW_MILLIS = 3000L
    }
}
