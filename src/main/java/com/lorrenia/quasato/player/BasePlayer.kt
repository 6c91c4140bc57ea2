/*
 * Base class for Player implementations. It holds the shared playing, muted, progress and ready
 * state and passes events to whichever listeners are set. Subclasses react to playing and mute
 * changes through the two abstract hooks. They report lifecycle events through the protected
 * notify methods, each of which does nothing when its listener is null.
 */
package com.lorrenia.quasato.player

import android.net.Uri

abstract class BasePlayer : Player {
    private var ready = false
    protected val isReady: Boolean
        get() = ready

    /**
     * Only a real change reaches onPlayingChanged: setting true on a stopped player calls it once,
     * and setting true again does not call it.
     */
    var isPlaying = false
        set(value) {
            if (field != value) {
                field = value
                onPlayingChanged(value)
            }
        }
    override var isMuted = false
        set(value) {
            if (field != value) {
                field = value
                onMutedChanged(value)
            }
        }
    /**
     * Only subclasses can write progress, and each change is pushed to progressListener with this
     * player as the source.
     */
    override var progress = 0
        protected set(value) {
            if (field != value) {
                field = value
                progressListener?.onProgress(this, value)
            }
        }

    override var errorListener: Playback.ErrorListener? = null
    override var stateListener: Playback.StateListener? = null
    override var readyListener: Playback.ReadyListener? = null
    override var completionListener: Playback.CompletionListener? = null
    override var progressListener: Playback.ProgressListener? = null
    override var videoSizeListener: Playback.VideoSizeListener? = null

    protected abstract fun onPlayingChanged(playing: Boolean)
    protected abstract fun onMutedChanged(muted: Boolean)

    protected fun notifyOpen(uri: Uri, looping: Boolean, params: Map<String, Any>) {
        stateListener?.onOpen(this, uri, looping, params)
    }

    protected fun notifyStarted() {
        stateListener?.onStarted(this)
    }

    protected fun notifyStateChanged(state: Int) {
        stateListener?.onStateChanged(this, state)
    }

    protected fun notifySizeChanged(width: Int, height: Int, rotation: Int, pixelRatio: Float) {
        videoSizeListener?.onVideoSizeChanged(this, width, height, rotation, pixelRatio)
    }

    protected fun notifyCompletion() {
        completionListener?.onCompletion(this)
    }

    protected fun notifyReady() {
        // The flag behind isReady is set before the listener runs, so the listener already sees
        // isReady as true.
        ready = true
        readyListener?.onReady(this)
    }

    protected fun notifyError(ex: Throwable) {
        errorListener?.onError(this, ex)
    }
}
