package com.lorrenia.livelib.utils

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import com.lorrenia.framework.utils.ResourceUtils

/** Spans for the names in the live room's chat rows. */
object ChatSpanUtils {

    /**
     * [text] with the first [name] in it in [style] (a Typeface style) and [colorRes], tapped
     * through [click]; a name longer than [maxLength] (when positive) is cut to it with "…".
     */
    @JvmStatic
    fun highlightName(text: CharSequence?, name: String?, style: Int, maxLength: Int, click: ClickableSpan?, colorRes: Int): CharSequence {
        val out = SpannableStringBuilder(text ?: "")
        if (name.isNullOrEmpty()) return out
        val start = out.indexOf(name)
        if (start < 0) return out
        var end = start + name.length
        if (maxLength in 1 until name.length) {
            out.replace(start, end, name.substring(0, maxLength) + "…")
            end = start + maxLength + 1
        }
        out.setSpan(StyleSpan(style), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        out.setSpan(ForegroundColorSpan(ResourceUtils.getColor(colorRes)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        click?.let { out.setSpan(it, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
        return out
    }
}
