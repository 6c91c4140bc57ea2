/*
 * Limits text input to maxLength characters by trimming new text to the room left. The listener is
 * called only when no room remains, not when text is merely cut short.
 */
package com.lorrenia.common.utils

import android.text.InputFilter
import android.text.Spanned

/**
 * A [InputFilter] limit input max length with callback.
 * 指定可输入长度的过滤器, 当输入长度等于最大长度时使用回调提示
 */
class LengthInputFilter(
    private val maxLength: Int,
    private val callback: OnLengthLimitListener?
) : InputFilter {

    override fun filter(
        source: CharSequence?,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        source ?: return null
        // The room left is maxLength minus the text kept outside the replaced range. For example,
        // dest length 10 with 2 chars replaced and maxLength 12 gives 12 - 8 = 4.
        val charactersRest = maxLength - ((dest?.length ?: 0) - (dend - dstart))
        when {
            charactersRest <= 0 -> {
                callback?.onMaxLengthReached(maxLength)
                return ""
            }
            // Returning null keeps the source as typed.
            charactersRest >= end - start -> return null
            else -> {
                var keep = charactersRest + start
                // If the cut would split a surrogate pair, the high surrogate is dropped too. If
                // that leaves nothing, the source is replaced with nothing.
                val highSurrogateIndex = keep - 1
                if (Character.isHighSurrogate(source[highSurrogateIndex])) {
                    --keep
                    if (keep == start) {
                        return ""
                    }
                }
                return source.subSequence(start, keep)
            }
        }
    }

    interface OnLengthLimitListener {

        fun onMaxLengthReached(maxLength: Int)
    }
}
