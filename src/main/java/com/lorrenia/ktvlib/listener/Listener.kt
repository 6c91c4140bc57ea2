/*
 * Declares a single no-argument callback, onEvent, for event notification.
 */
package com.lorrenia.ktvlib.listener

interface Listener {

    fun onEvent()
}
