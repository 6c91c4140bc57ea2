/*
 * Wraps a Playback implementation, delegates the Playback interface to it, and turns its
 * single-slot callbacks into events that many listeners can receive. The init block installs this
 * object in each of the six listener slots of the wrapped player. Each callback then goes first to
 * a PlaybackLogger and then to every listener in the matching set. Those listeners get this
 * wrapper as the source argument, not the inner player. Because the sets are HashSets, adding a
 * listener twice registers it only once, and the dispatch order is not defined.
 */
package com.lorrenia.quasato.player

import android.content.Context
import android.net.Uri
import android.view.Surface
import com.lorrenia.quasato.player.exo.ExoActualPlayer

class DispatchingPlayer(private val actual: Player) : Playback by actual, Playback.ErrorListener, Playback.StateListener, Playback.ReadyListener, Playback.CompletionListener, Playback.ProgressListener, Playback.VideoSizeListener, PlayerCallback {
    /**
     * Builds the wrapper around an ExoActualPlayer created from the context.
     */
    constructor(context: Context) : this(ExoActualPlayer(context))

    private val logger = PlaybackLogger()
    private val openListeners = HashSet<Playback.StateListener>()
    private val stateListeners = HashSet<Playback.ProgressListener>()
    private val videoListeners = HashSet<Playback.VideoSizeListener>()
    private val completionListeners = HashSet<Playback.CompletionListener>()
    private val stopListeners = HashSet<Playback.ReadyListener>()
    private val errorListeners = HashSet<Playback.ErrorListener>()

    fun logPageFinished() {
        logger.logPageFinished()
    }

    /**
     * Detaches the surface only when the argument equals the one the inner player holds, and
     * returns true only in that case. A null argument matches only when no surface is set, and
     * then it just reassigns null.
     */
    fun clearSurface(surface: Surface?): Boolean {
        return if (surface == actual.surface) {
            actual.surface = null
            true
        } else false
    }

    /**
     * Sends the current progress value to the new listener at once, before registering it, so the
     * listener starts from the present state instead of waiting for the next change.
     */
    fun addStateListener(listener: Playback.ProgressListener) {
        listener.onProgress(this, progress)
        stateListeners.add(listener)
    }

    fun removeStateListener(listener: Playback.ProgressListener) {
        stateListeners.remove(listener)
    }

    fun addVideoListener(listener: Playback.VideoSizeListener) {
        videoListeners.add(listener)
    }

    fun removeVideoListener(listener: Playback.VideoSizeListener) {
        videoListeners.remove(listener)
    }

    fun addOpenListener(listener: Playback.StateListener) {
        openListeners.add(listener)
    }

    fun removeOpenListener(listener: Playback.StateListener) {
        openListeners.remove(listener)
    }

    fun addCompletionListener(listener: Playback.CompletionListener) {
        completionListeners.add(listener)
    }

    fun removeCompletionListener(listener: Playback.CompletionListener) {
        completionListeners.remove(listener)
    }

    fun addReadyListener(listener: Playback.ReadyListener) {
        stopListeners.add(listener)
    }

    fun removeReadyListener(listener: Playback.ReadyListener) {
        stopListeners.remove(listener)
    }

    fun addErrorListener(listener: Playback.ErrorListener) {
        errorListeners.add(listener)
    }

    fun removeErrorListener(listener: Playback.ErrorListener) {
        errorListeners.remove(listener)
    }

    /**
     * Dispatch iterates the set directly. A listener that adds or removes listeners inside its
     * callback changes the set mid-iteration, and the HashSet iterator then throws
     * ConcurrentModificationException.
     */
    override fun onError(mp: Playback, ex: Throwable) {
        logger.onError(mp, ex)
        for (listener in errorListeners)
            listener.onError(this, ex)
    }

    /**
     * Open, start and state-change callbacks all go to the one openListeners set.
     */
    override fun onOpen(mp: Playback, uri: Uri, local: Boolean, params: Map<String, Any>) {
        logger.onOpen(mp, uri, local, params)
        for (listener in openListeners)
            listener.onOpen(this, uri, local, params)
    }

    override fun onStarted(mp: Playback) {
        logger.onStarted(mp)
        for (listener in openListeners)
            listener.onStarted(this)
    }

    override fun onStateChanged(mp: Playback, parcent: Int) {
        logger.onStateChanged(mp, parcent)
        for (listener in openListeners)
            listener.onStateChanged(this, parcent)
    }

    override fun onProgress(mp: Playback, progress: Int) {
        logger.onProgress(mp, progress)
        for (listener in stateListeners)
            listener.onProgress(this, progress)
    }

    override fun onVideoSizeChanged(mp: Playback, width: Int, height: Int, degree: Int, ratio: Float) {
        logger.onVideoSizeChanged(mp, width, height, degree, ratio)
        for (listener in videoListeners)
            listener.onVideoSizeChanged(this, width, height, degree, ratio)
    }

    override fun onCompletion(mp: Playback) {
        logger.onCompletion(mp)
        for (listener in completionListeners)
            listener.onCompletion(this)
    }

    override fun onReady(mp: Playback) {
        logger.onReady(mp)
        for (listener in stopListeners)
            listener.onReady(this)
    }

    /**
     * Runs after all property initializers above it, so the logger and the listener sets already
     * exist if the inner player fires a callback as soon as it is assigned. Moving this block
     * above them would let such a callback reach uninitialized fields.
     */
    init {
        actual.stateListener = this
        actual.progressListener = this
        actual.videoSizeListener = this
        actual.completionListener = this
        actual.readyListener = this
        actual.errorListener = this
    }
}
