/*
 * Puts one image per added tag in front of the view's text. Each tag becomes an object-replacement
 * character carrying a baseline-aligned ImageSpan, followed by a space. setText builds this
 * prefix, plainText keeps the caller's text without tags so refreshTags can rebuild it, and
 * applying lets the built text pass straight to the superclass.
 */
package com.lorrenia.common.view.tag

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text with tags (pictures) before it: [addTag] the tags, then [refreshTags] shows them; the text set
 * afterwards keeps them in front.
 */
class MultiTagTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatTextView(context, attrs, defStyleAttr) {

    private var tags: ArrayList<DrawableTag>? = null
    private var plainText: CharSequence? = null
    private var applying = false

    fun clearTags() {
        // Leaves the shown text as it is until the next setText or refreshTags.
        tags?.clear()
    }

    fun addTag(tag: DrawableTag) {
        (tags ?: ArrayList<DrawableTag>().also { tags = it }).add(tag)
    }

    /** Shows the tags added so far before the text. */
    fun refreshTags() {
        // Rebuilds from plainText, so repeated calls never stack a second set of tags.
        setText(plainText, BufferType.SPANNABLE)
    }

    fun setTypeFace(typeface: Typeface?) {
        setTypeface(typeface)
    }

    override fun setText(text: CharSequence?, type: BufferType?) {
        if (applying) {
            super.setText(text, type)
            return
        }
        plainText = text
        val current = tags
        if (current.isNullOrEmpty()) {
            super.setText(text, type)
            return
        }
        val builder = SpannableStringBuilder()
        for (tag in current) {
            // WRAP takes the drawable's intrinsic size; a drawable without one reports -1, which
            // coerceAtLeast below turns into 0.
            val w = if (tag.width == WRAP) tag.drawable.intrinsicWidth else tag.width
            val h = if (tag.height == WRAP) tag.drawable.intrinsicHeight else tag.height
            tag.drawable.setBounds(0, 0, w.coerceAtLeast(0), h.coerceAtLeast(0))
            val start = builder.length
            builder.append(TAG_CHAR)
            builder.setSpan(ImageSpan(tag.drawable, ImageSpan.ALIGN_BASELINE), start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.append(' ')
        }
        builder.append(text ?: "")
        // While this is set, a setText that reaches this override goes through unchanged, so
        // plainText keeps the undecorated text.
        applying = true
        try {
            super.setText(builder, BufferType.SPANNABLE)
        } finally {
            applying = false
        }
    }

    private companion object {
        const val WRAP = -2
        const val TAG_CHAR = "\uFFFC"
    }
}
