package com.lorrenia.quasato.element

import android.content.Context
import android.util.AttributeSet

/**
 * An element that shows a row or grid of items.
 */
abstract class ElementView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseElement(context, attrs, defStyleAttr) {

    /** The item click, under the name that the feed rows use. */
    interface ElementItemClickListener : com.lorrenia.quasato.element.image.ElementItemClickListener
}
