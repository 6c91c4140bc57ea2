/*
 * Stand-in for Anko's AppCompat builders (org.jetbrains.anko.appcompat.v7, not served by the
 * registry; see ../../Layouts.kt): an AppCompat toolbar added to the parent view group.
 */
package org.jetbrains.anko.appcompat.v7

import android.view.ViewGroup
import android.view.ViewManager
import androidx.appcompat.widget.Toolbar

fun ViewManager.toolbar(init: Toolbar.() -> Unit = {}): Toolbar {
    val parent = this as? ViewGroup ?: throw IllegalArgumentException("$this is not a view group")
    val toolbar = Toolbar(parent.context)
    toolbar.init()
    parent.addView(toolbar)
    return toolbar
}
