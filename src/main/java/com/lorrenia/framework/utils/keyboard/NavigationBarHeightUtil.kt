/*
 * Looks up the system navigation bar height dimension and caches it in file-level state shared by
 * all callers. Until the resource is found, 50 is returned and the lookup is retried on each call.
 */
@file:JvmName("NavigationBarHeightUtil")

package com.lorrenia.framework.utils.keyboard

import android.content.Context
import android.util.Log

private var navigationBarHeight = 50
private var initialized = false

fun getNavigationBarHeight(context: Context): Int {
    if (initialized) {
        return navigationBarHeight
    }
    val height = context.resources.getIdentifier("navigation_bar_height", "dimen", "android").takeIf { it > 0 }
    height?.let {
        navigationBarHeight = context.resources.getDimensionPixelSize(it)
        initialized = true
        Log.d("NavigationBarHeightUtil", String.format("Get navigation bar height %d", navigationBarHeight))
    }

    return navigationBarHeight
}
