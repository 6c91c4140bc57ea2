/*
 * Builds an AppBarLayout drag callback that permits dragging in every case, whatever the layout's
 * state.
 */
package com.lorrenia.quasato.detail

import com.google.android.material.appbar.AppBarLayout

internal class AlwaysDragCallback internal constructor() : AppBarLayout.Behavior.DragCallback() {

    override fun canDrag(appBarLayout: AppBarLayout): Boolean {
        return true
    }
}
