package com.lorrenia.quasato.trend.view

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.ClickableSpan

/** A tappable part of a text drawn in its own typeface (a user name in a comment), not underlined. */
abstract class ClickableTypefaceSpan(private val typeface: Typeface) : ClickableSpan() {

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.typeface = typeface
        ds.isUnderlineText = false
    }
}
