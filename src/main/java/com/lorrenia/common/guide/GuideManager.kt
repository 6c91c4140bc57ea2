/*
 * Tracks which activity is resumed. init registers the single instance for the Application's
 * lifecycle callbacks, once. onActivityResumed then stores a weak reference to the activity, and
 * onActivityPaused clears it.
 */
package com.lorrenia.common.guide

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * Keeps the screen that the user sees now, so that a guide shows on it; set up once at the app's start.
 */
class GuideManager private constructor() : Application.ActivityLifecycleCallbacks {

    private var initialized = false
    /**
     * The reference is weak, so a stored activity can still be collected once it is gone.
     */
    private var resumed: WeakReference<Activity>? = null

    fun init(context: Context) {
        if (initialized) return
        // If the context's applicationContext is not an Application, the method returns without
        // setting initialized, so a later call can try again.
        val app = context.applicationContext as? Application ?: return
        app.registerActivityLifecycleCallbacks(this)
        initialized = true
    }

    override fun onActivityResumed(activity: Activity) {
        resumed = WeakReference(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        // Compared by identity, so a late pause from an older activity leaves the newer one in
        // place.
        if (resumed?.get() === activity) resumed = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        private val instance = GuideManager()

        @JvmStatic
        fun getInstance(): GuideManager = instance
    }
}
