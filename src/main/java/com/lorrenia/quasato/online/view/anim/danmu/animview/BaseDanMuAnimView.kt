/*
 * Container for one danmu. bind drops the old children, builds the content through the subclass
 * hooks, tags it with the source and binds the bean. clearContent empties the container after the
 * animation. Width and height are measured on demand from the content view for placing the
 * animation.
 */
package com.lorrenia.quasato.online.view.anim.danmu.animview

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.quasato.online.bean.danmu.DanMuAnimBean

abstract class BaseDanMuAnimView : RelativeLayout {

    var view: View? = null
    var mDanMuSource = DanMuSource.KTV

    companion object {
        /**
         * Measures the text at 14sp. Null text or any exception leaves the width at 0.
         */
        fun measureTextWidth(targetString: CharSequence?): Int {
            var width = 0f
            try {
                val textPaint = Paint()
                textPaint.textSize = DensityUtils.sp2px(14f)
                width = textPaint.measureText(targetString, 0, targetString?.length ?: 1)
            } catch (e: Exception) {
            }

            return width.toInt()
        }
    }

    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Lets children draw outside this container's bounds.
        clipChildren = false
        clipToPadding = false
    }

    val measuredW: Float
        get() {
            // An unspecified width spec lets the content report its natural width. The result is 0
            // when no content is bound.
            val widthMS = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            view?.measure(widthMS, height)
            return view?.measuredWidth?.toFloat() ?: 0f
        }

    val measuredH: Float
        get() {
            val heightMS = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            view?.measure(width, heightMS)
            return view?.measuredHeight?.toFloat() ?: 0f
        }

    fun bind(bean: DanMuAnimBean?) {
        removeAllViews()
        view = createContentView(bean)
        view?.let {
            // This is set before bindContentView, so the content can read the source from its tag.
            it.tag = mDanMuSource
            bindContentView(it, bean)
        }
    }

    fun clearContent() {
        clearAnimation()
        removeAllViews()
    }

    abstract fun createContentView(bean: DanMuAnimBean?): View?
    abstract fun bindContentView(view: View, bean: DanMuAnimBean?)

    enum class DanMuSource {
        LIVE,//直播
        KTV//ktv
    }
}
