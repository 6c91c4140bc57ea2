package com.lorrenia.quasato.element

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A block of a post's content (its images ...) that reports clicks on its items.
 */
abstract class BaseElement @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /** The item click, under the name that the detail pages use. */
    interface ElementItemClickListener : com.lorrenia.quasato.element.image.ElementItemClickListener

    protected var itemClickListener: com.lorrenia.quasato.element.image.ElementItemClickListener? = null

    fun setOnItemClickListener(listener: com.lorrenia.quasato.element.image.ElementItemClickListener?) {
        itemClickListener = listener
    }
}
