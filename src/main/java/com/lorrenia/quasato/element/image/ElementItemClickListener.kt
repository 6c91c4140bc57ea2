package com.lorrenia.quasato.element.image

import android.view.View

/**
 * Told when one item (an image) of an element is clicked: its view and its place in the element.
 * Returns whether the click was handled.
 */
interface ElementItemClickListener {
    fun onItemClick(view: View, position: Int): Boolean
}
