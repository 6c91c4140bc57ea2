/*
 * A text view drawn as a pill-shaped button whose fill, stroke and text colours come from the
 * current Style; setting style repaints it at once. Its own click listener passes clicks on to
 * listener only while clickAble is true.
 */
package com.lorrenia.common.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

/**
 * The app's rounded button: a Style gives its colours, and listener hears its clicks while it is
 * clickable.
 */
class QuasaToButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatTextView(context, attrs, defStyleAttr) {

    interface ClickListener {
        fun onClick(view: View)
    }

    class Style(val background: Int, val textColor: Int, val stroke: Int) {
        companion object {
            /**
             * Preset colour sets, each given as fill, text and stroke in the constructor's order.
             */
            @JvmStatic val gray = Style(Color.parseColor("#EEEEEE"), Color.parseColor("#212121"), Color.parseColor("#EEEEEE"))
            @JvmStatic val solid = Style(Color.parseColor("#FF4F6E"), Color.WHITE, Color.parseColor("#FF4F6E"))
            @JvmStatic val solidWhite = Style(Color.WHITE, Color.parseColor("#FF4F6E"), Color.WHITE)
            @JvmStatic val primary = Style(Color.TRANSPARENT, Color.parseColor("#FF4F6E"), Color.parseColor("#FF4F6E"))
        }
    }

    var listener: ClickListener? = null

    var style: Style = Style.solid
        set(value) {
            field = value
            applyStyle()
        }

    private var clickAble = true

    init {
        gravity = Gravity.CENTER
        val padding = (12 * resources.displayMetrics.density).toInt()
        // 12 dp on the sides and 6 dp above and below.
        setPadding(padding, padding / 2, padding, padding / 2)
        applyStyle()
        // Clicks still reach this handler while unclickable; only the forwarding to listener is
        // skipped.
        setOnClickListener { v -> if (clickAble) listener?.onClick(v) }
    }

    /**
     * An unclickable button is shown faded and ignores clicks.
     */
    fun setClickAble(clickAble: Boolean) {
        this.clickAble = clickAble
        alpha = if (clickAble) 1f else 0.5f
    }

    private fun applyStyle() {
        val density = resources.displayMetrics.density
        background = GradientDrawable().apply {
            // A radius of 100 dp makes both ends half-circles on any button up to 200 dp tall.
            cornerRadius = 100 * density
            setColor(style.background)
            // The stroke is the density rounded down to whole pixels, at least 1: a density of
            // 2.75 gives 2 px.
            setStroke(density.toInt().coerceAtLeast(1), style.stroke)
        }
        setTextColor(style.textColor)
    }
}
