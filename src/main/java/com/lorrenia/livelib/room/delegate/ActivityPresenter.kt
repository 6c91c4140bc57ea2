package com.lorrenia.livelib.room.delegate

import android.app.Activity
import android.os.Message
import android.view.View

/**
 * A part of the live room page (its delegates, presenters and controllers): it holds the page's
 * activity, hears the page's lifecycle and the room's messages through the page's
 * ActivityLifecycleDelegate, and shows or hides the area that bindView gives it.
 */
abstract class ActivityPresenter(activity: Activity) {

    @JvmField
    var activity: Activity? = activity

    /** The area bound by bindView; show and hide turn it on and off. */
    @JvmField
    protected var rootView: View? = null

    private var showing = false

    var isDestroyed = false
        private set

    open fun bindView(view: View) {
        rootView = view
        onViewCreated(view)
    }

    open fun onViewCreated(rootView: View) {}

    /** A view of the bound area, else of the page. */
    fun findViewById(id: Int): View? = rootView?.findViewById(id) ?: activity?.findViewById(id)

    /** [findViewById] as the view type that the caller expects. */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findView(id: Int): T? = findViewById(id) as T?

    open fun show() {
        showing = true
        rootView?.visibility = View.VISIBLE
    }

    open fun hide() {
        showing = false
        rootView?.visibility = View.GONE
        onHide()
    }

    open fun onHide() {}

    fun isShowing(): Boolean = showing

    /** A room message, sent by any part of the page (this one included) or by the room's server. */
    open fun handleMessage(message: Message?) {}

    open fun onCreate() {}
    open fun onStart() {}
    open fun onResume() {}
    open fun onPause() {}
    open fun onStop() {}
    open fun onRestart() {}

    /** The page is being destroyed: the part lets go of what it holds. */
    open fun onDestroy() {
        release()
    }

    /** Destroys the part once; later calls do nothing. */
    fun release() {
        if (!isDestroyed) {
            destroy()
        }
    }

    open fun destroy() {
        isDestroyed = true
        rootView = null
        activity = null
    }
}
