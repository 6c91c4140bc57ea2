/*
 * Shows a small tip bubble as a drop-down below an anchor view, either left- or right-pointing.
 * showAt maps the caller's gravity code to a bubble background and an internal alignment code,
 * then placeAnchored measures the wrapped content to work out the horizontal offset. placeAnchored
 * also narrows the tip text so the bubble stays within the screen. Gravity values other than 1 and
 * 2 show nothing.
 */
package com.lorrenia.livelib.room.view

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.widget.PopupWindowCompat
import com.lorrenia.framework.utils.ScreenUtils
import com.lorrenia.livelib.R
import org.jetbrains.anko.backgroundResource

class MarkerPopupWindow(mContext: Context) : PopupWindow(mContext) {
    private val tipText: TextView

    init {
        val contentView = LayoutInflater.from(mContext).inflate(R.layout.live_pk_props_guide_layout, null)
        setContentView(contentView)
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        tipText = contentView.findViewById(R.id.tv_tip)
        isFocusable = true
        isOutsideTouchable = true
        // A transparent background is set so that, together with the focusable and
        // outside-touchable flags, touching outside the popup can dismiss it.
        setBackgroundDrawable(ColorDrawable(0))
    }

    fun showAt(parent: View, gravity: Int) {
        // Gravity 1 uses the left-style bubble with the left alignment, and 2 uses the right-style
        // bubble with the right alignment; there is no else branch.
        when (gravity) {
            1 -> {
                tipText.backgroundResource = R.drawable.live_pk_punish_props_tip_bg_left
                placeAnchored(parent, alignLeft)
            }
            2 -> {
                tipText.backgroundResource = R.drawable.live_pk_punish_props_tip_bg_right
                placeAnchored(parent, alignRight)
            }
        }
    }

    private fun placeAnchored(anchor: View, offsetDirection: Int) {
        isClippingEnabled = true
        val contentView = contentView
        // Measuring first gives a real measuredWidth before the popup is shown, because width and
        // height are WRAP_CONTENT rather than pixel sizes.
        contentView.measure(this.toMeasureSpec(width), this.toMeasureSpec(height))
        val popupWidth = contentView.measuredWidth
        val xOff: Int
        val anchorLoc = IntArray(2)
        anchor.getLocationInWindow(anchorLoc)
        val xPos = anchorLoc[0]
        if (offsetDirection == alignLeft) {
            // Example: with the anchor at x 600 and width 100, a 300 px popup fits within 700 px,
            // so the text is left alone and xOff is -200, which puts the right edges of popup and
            // anchor both at 800. An 800 px popup would instead have its text narrowed to 700.
            if (popupWidth > xPos + anchor.width) {
                tipText.width = xPos + anchor.width
            }
            // Shift left so the popup's right edge lines up with the anchor's right edge
            xOff = 0 - (popupWidth - anchor.width)
        } else if (offsetDirection == alignRight) {
            // Example: with a 1080 px screen, the anchor at x 900 and a 300 px popup, only 180 px
            // remain, so the text width is cut to 180 and the left edges stay aligned with xOff 0.
            if (ScreenUtils.getScreenWidth() - xPos < popupWidth) {
                tipText.width = ScreenUtils.getScreenWidth() - xPos
            }
            xOff = 0
        } else {
            xOff = 0
        }
        PopupWindowCompat.showAsDropDown(this, anchor, xOff, 0, Gravity.NO_GRAVITY)
    }


    /**
     * Helper method to convert a [ViewGroup.LayoutParams] dimension into
     * a [View.MeasureSpec]
     */
    private fun toMeasureSpec(dimension: Int): Int {
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(dimension), measureMode(dimension))
    }

    /**
     * WRAP_CONTENT becomes UNSPECIFIED so the content reports its natural size; every other value,
     * including MATCH_PARENT, becomes EXACTLY.
     */
    private fun measureMode(dimension: Int): Int {
        return if (dimension == ViewGroup.LayoutParams.WRAP_CONTENT) {
            View.MeasureSpec.UNSPECIFIED
        } else {
            View.MeasureSpec.EXACTLY
        }
    }


    companion object {
        /**
         * These internal alignment codes are separate from the gravity codes 1 and 2 that showAt
         * accepts.
         */
        private var alignRight = 3
        private var alignLeft = 4
    }
}
