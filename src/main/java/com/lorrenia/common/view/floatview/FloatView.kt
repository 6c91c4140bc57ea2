package com.lorrenia.common.view.floatview

import android.view.View

/**
 * A view that floats over the app's screens (the small player): its head is what the user drags and taps,
 * its container what the manager places on the screen.
 */
interface FloatView {
    fun getHeadView(): View
    fun getContainerView(): View
}
