/*
 * A single completion hook handed through onPkCallbackRequested.
 */
package com.lorrenia.livelib.room.pk

/**
 * 回调方法
 */
interface PkCallback {
    fun onComplete()
}
