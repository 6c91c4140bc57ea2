/*
 * Callbacks for a changed video path and for the prepare, retry and release events.
 */
package com.lorrenia.baserecord.callback

interface RecordActionListener {
    fun onVideoPathChanged(path: String)
    fun onPrepared()
    fun onRetry()
    fun onRelease()
}
