package com.lorrenia.framework.utils.ext

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import com.lorrenia.framework.state.StateManager

/**
 * Whether a context, or the activity behind it, is still usable: an activity until it starts
 * finishing or is destroyed; any other non-null context always.
 */
object ActivityUtils {

    /**
     * The activity that context is or wraps, or null.
     */
    @JvmStatic
    fun findActivity(context: Context?): Activity? {
        var current = context
        while (current is ContextWrapper) {
            if (current is Activity) return current
            val base = current.baseContext
            if (base === current) break
            current = base
        }
        return null
    }

    @JvmStatic
    fun isContextActive(context: Context?): Boolean {
        if (context == null) return false
        val activity = findActivity(context) ?: return true
        return !activity.isFinishing && !activity.isDestroyed
    }

    @JvmStatic
    fun isActivityActive(context: Context?): Boolean = isContextActive(context)

    @JvmStatic
    fun isAlive(context: Context?): Boolean = isContextActive(context)

    @JvmStatic
    fun isValid(context: Context?): Boolean = isContextActive(context)

    @JvmStatic
    fun isActivityInvalid(context: Context?): Boolean = !isContextActive(context)

    @JvmStatic
    fun isActivityDestroyed(context: Context?): Boolean = !isContextActive(context)

    @JvmStatic
    fun isActivityFinishedOrDestroyed(context: Context?): Boolean = !isContextActive(context)

    /**
     * True while the activity is the one resumed last.
     */
    @JvmStatic
    fun isActivityForeground(activity: Activity?): Boolean =
        activity != null && StateManager.getInstance().currentActivity === activity
}

fun Context?.isContextActive(): Boolean = ActivityUtils.isContextActive(this)

fun Context?.isActivityActive(): Boolean = ActivityUtils.isContextActive(this)

fun Context?.findActivity(): Activity? = ActivityUtils.findActivity(this)

fun Context?.isActivityFinishedOrDestroyed(): Boolean = !ActivityUtils.isContextActive(this)
