/*
 * Formats a string resource with a number and colors that number in the common base color.
 */
package com.lorrenia.quasato.push

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.R

/**
 * 将num所在位置设置为common_base_color颜色
 */
fun buildHighlightedText(resId: Int, num: String): SpannableStringBuilder {
    val content = ResourceUtils.getString(resId, num)
    val sp = SpannableStringBuilder(content)
    // Only the first occurrence is colored, which may be a match in the template text; if num is
    // absent the plain text is returned.
    val numberPos = sp.indexOf(num)
    if (numberPos < 0) {
        return sp
    }
    val foregroundColor = ForegroundColorSpan(ResourceUtils.getColor(R.color.common_base_color))
    // EXCLUSIVE_INCLUSIVE lets text inserted right after the number take the color too.
    sp.setSpan(foregroundColor, numberPos, numberPos + num.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
    return sp
}
