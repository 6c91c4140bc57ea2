/*
 * A text view whose unReadNum setter sets both visibility and text; setting maxNum applies the
 * current count again under the new cap.
 */
package com.lorrenia.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

/**
 * Unread badge: hidden at 0, the count up to maxNum, "maxNum+" above it.
 */
class UnReadCountView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatTextView(context, attrs, defStyleAttr) {

    var maxNum: Int = 99
        set(value) {
            field = value
            // Assigning the property to itself reruns unReadNum's setter: a count of 150 shows
            // "99+", and after maxNum becomes 200 it shows "150".
            unReadNum = unReadNum
        }

    var unReadNum: Int = 0
        set(value) {
            field = value
            visibility = if (value > 0) View.VISIBLE else View.GONE
            text = if (value > maxNum) "$maxNum+" else value.toString()
        }
}
