/*
 * A text view that shows formatted tag text, with clicks handled by the shared tag movement, and
 * that can append a list's categories to a description as hashtags.
 */
package com.lorrenia.quasato.general.view.hashtag

import android.content.Context
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.lorrenia.quasato.general.bean.Category

/**
 * A text view whose hashtags and mentions are clickable.
 */
open class HashTagView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        movementMethod = HashTagMovement.getInstance()
        // A transparent highlight, so a tapped span gets no selection background.
        highlightColor = 0
    }

    /** Shows text that HashTagUtils has formatted. */
    fun setXMlText(text: CharSequence?) {
        setText(text)
    }

    /**
     * Shows the description, then the categories as hashtags.
     */
    fun setTextWithCategories(text: String?, categories: List<Category>?) {
        val builder = SpannableStringBuilder(HashTagUtils.formatText(text, context) ?: "")
        categories?.mapNotNull { it.name }?.filter { it.isNotEmpty() }?.forEach { name ->
            if (builder.isNotEmpty()) builder.append(' ')
            // Each name goes through the "#word" rule, so only the part up to its first space
            // becomes a span: "New York" gives a clickable "#New" and a plain " York".
            builder.append(HashTagUtils.parse("#$name", context, HashTagUtils.STYLE_NORMAL, HashTagUtils.STYLE_PRESSED))
        }
        setText(builder)
    }
}
