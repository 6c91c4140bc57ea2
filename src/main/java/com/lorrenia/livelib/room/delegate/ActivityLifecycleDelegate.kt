package com.lorrenia.livelib.room.delegate

import android.os.Message
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The live room page's parts: each part that the page adds hears the page's lifecycle and every
 * room message, in the order the parts were added.
 */
class ActivityLifecycleDelegate {

    private val delegates = CopyOnWriteArrayList<ActivityPresenter>()

    fun addDelegate(delegate: ActivityPresenter) {
        if (!delegates.contains(delegate)) {
            delegates.add(delegate)
            delegate.onCreate()
        }
    }

    fun removeDelegate(delegate: ActivityPresenter) {
        delegates.remove(delegate)
    }

    /** Hands a room message to every live part; the sender (null for the server's) hears it too. */
    fun handleMessage(sender: ActivityPresenter?, msg: Message) {
        for (delegate in delegates) {
            if (!delegate.isDestroyed) {
                delegate.handleMessage(msg)
            }
        }
    }

    fun onStart() = delegates.forEach { it.onStart() }

    fun onResume() = delegates.forEach { it.onResume() }

    fun onPause() = delegates.forEach { it.onPause() }

    fun onStop() = delegates.forEach { it.onStop() }

    fun onRestart() = delegates.forEach { it.onRestart() }

    fun onDestroy() = delegates.forEach { it.onDestroy() }

    /** Destroys every part (the room is left or switched); they stay listed until release. */
    fun stop() = delegates.forEach { it.release() }

    fun release() {
        stop()
        delegates.clear()
    }
}
