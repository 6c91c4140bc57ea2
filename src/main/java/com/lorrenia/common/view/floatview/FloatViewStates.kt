package com.lorrenia.common.view.floatview

/**
 * Whether the floating player was left paused by its user.
 */
object FloatViewStates {

    @Volatile
    private var paused = false

    @JvmStatic
    fun setPaused(paused: Boolean) {
        this.paused = paused
    }

    @JvmStatic
    fun isPaused(): Boolean = paused
}
