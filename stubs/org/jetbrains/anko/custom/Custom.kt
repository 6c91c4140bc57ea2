/*
 * Stand-in for Anko's custom-view builder (org.jetbrains.anko.custom, not served by the registry;
 * see ../Layouts.kt): builds any view from a factory, in a theme when one is given, runs its init
 * block and adds it to the parent view group.
 */
package org.jetbrains.anko.custom

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import androidx.appcompat.view.ContextThemeWrapper

fun <T : View> ViewManager.ankoView(factory: (Context) -> T, theme: Int, init: T.() -> Unit): T {
    val parent = this as? ViewGroup ?: throw IllegalArgumentException("$this is not a view group")
    val context = if (theme != 0) ContextThemeWrapper(parent.context, theme) else parent.context
    val view = factory(context)
    view.init()
    parent.addView(view)
    return view
}
