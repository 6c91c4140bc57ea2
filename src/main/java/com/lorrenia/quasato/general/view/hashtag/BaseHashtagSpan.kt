/*
 * Styles clickable text spans on every draw. It clears fake bold and underline, picks the selected
 * or normal text color, highlights the background while selected and applies a bold typeface when
 * requested.
 */
package com.lorrenia.quasato.general.view.hashtag

import android.graphics.Color
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.ClickableSpan

/**
 * 可以做超鏈接點擊響應的普通Text Span
 * */
abstract class BaseHashtagSpan @JvmOverloads constructor(private val normalColor: Int = 0, private val selectedColor: Int = 0,private val bold: Boolean = false) : ClickableSpan() {
    var selected = false


    override fun updateDrawState(ds: TextPaint) {
        ds.isFakeBoldText = false
        // If either color is zero, the paint keeps its existing text color. For example,
        // normalColor 0 with a nonzero selectedColor changes nothing.
        if (selectedColor != 0 && normalColor != 0) {
            ds.color = if (selected) selectedColor else normalColor
        }
        ds.bgColor =  if (selected) Color.parseColor("#C8DCFF") else Color.parseColor("#00000000")

        ds.isUnderlineText = false
        if (bold)ds.typeface = Typeface.DEFAULT_BOLD


    }

}
