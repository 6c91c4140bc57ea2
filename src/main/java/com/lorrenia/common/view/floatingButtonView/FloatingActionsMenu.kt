/*
 * Wraps the getbase menu and accepts this package's own listener type, which it translates into
 * the library's listener.
 */
package com.lorrenia.common.view.floatingButtonView

import android.content.Context
import android.util.AttributeSet

/**
 * A floating "+" button that fans out its [FloatingActionButton]s when tapped (the getbase library's menu).
 */
class FloatingActionsMenu @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    com.getbase.floatingactionbutton.FloatingActionsMenu(context, attrs) {

    interface OnFloatingActionsMenuUpdateListener {
        fun onMenuExpanded()
        fun onMenuCollapsed()
    }

    fun setOnFloatingActionsMenuUpdateListener(listener: OnFloatingActionsMenuUpdateListener?) {
        // The argument has the library's listener type, so this picks the inherited overload
        // rather than recursing; a null listener stays null and clears the library's listener.
        setOnFloatingActionsMenuUpdateListener(listener?.let {
            object : com.getbase.floatingactionbutton.FloatingActionsMenu.OnFloatingActionsMenuUpdateListener {
                override fun onMenuExpanded() = it.onMenuExpanded()
                override fun onMenuCollapsed() = it.onMenuCollapsed()
            }
        })
    }
}
