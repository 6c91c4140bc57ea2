/*
 * Adds spans to text: appending text with a span over just that text, and covering numbered
 * placeholders like {img0} with bitmap images.
 */
package com.lorrenia.framework.utils.ext

import android.content.Context
import android.graphics.Bitmap
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan

fun SpannableStringBuilder.append(text: CharSequence, span: Any) {
    val start = length
    append(text)
    setSpan(span, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
}

fun SpannableString.replaceImageSpan(context: Context?, bitmaps: Array<Bitmap>?): Int {
    val string = toString()
    var result = 0
    if (bitmaps != null && context != null) {
        for ((i, bitmap) in bitmaps.withIndex()) {
            val imageKey = "{img$i}"
            // The length counts before the lookup, so a missing key that ends the loop still adds;
            // two found keys give 6 + 6 = 12.
            result += imageKey.length
            val pos = string.indexOf(imageKey)
            if (pos >= 0) {
                setSpan(ImageSpan(context, bitmap), pos, pos + imageKey.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else {
                break
            }
        }
    }
    return result
}
