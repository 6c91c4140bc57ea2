/*
 * Creates the lyric sentence views for a ViewSwitcher. makeView builds a LyricTextView that fills
 * the width, ellipsizes at the end, and receives every styling field through SentenceView. The
 * fields are read only when a view is made, so they must be set before the switcher calls
 * makeView.
 */
package com.lorrenia.quasato.general.recorder.ui.lyric.shortvideo

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ViewSwitcher
import com.lorrenia.framework.utils.DensityUtils

class SentenceViewFactory(private val context: Context, private val style: Int) : ViewSwitcher.ViewFactory {

    /**
     * Pixel values converted from dp; these defaults hold only while the owner doesn't overwrite
     * them.
     */
    var normalTextSize = DensityUtils.dpToPx(20f).toInt()
    var selectTextSize = DensityUtils.dpToPx(22f).toInt()
    var normalTextColor = Color.WHITE
    var selectTextColor = Color.RED
    var selectTextStyle = Typeface.BOLD
    var textGravity = Gravity.START or Gravity.TOP
    var textShadowRadius = 1f
    var textShadowDx = 1f
    var textShadowDy = 1f
    var textShadowColor = Color.BLACK
    var maxLines = 4

    override fun makeView(): View {
        return when (style) {
            0 -> createSentenceView()
            else -> createSentenceView()
        }
    }

    private fun createSentenceView(): View {
        val textView = LyricTextView(context)
        // FrameLayout params because ViewSwitcher is a FrameLayout; the height wraps the text,
        // whose line count maxLines limits.
        textView.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        textView.ellipsize = TextUtils.TruncateAt.END
        applyStyle(textView)
        return textView
    }

    /**
     * Normal and select values are both pushed, and the SentenceView decides which it applies.
     */
    private fun applyStyle(sentenceView: SentenceView) {
        sentenceView.setNormalTextSize(normalTextSize)
        sentenceView.setNormalTextColor(normalTextColor)
        sentenceView.setSelectTextSize(selectTextSize)
        sentenceView.setSelectTextColor(selectTextColor)
        sentenceView.setSelectTextStyle(selectTextStyle)
        sentenceView.setLyricMaxLines(maxLines)
        sentenceView.setTextGravity(textGravity)
        sentenceView.setTextShadow(textShadowRadius, textShadowDx, textShadowDy, textShadowColor)
    }
}
