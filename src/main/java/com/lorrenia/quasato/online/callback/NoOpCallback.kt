/*
 * Provides one callback function whose body does nothing when called.
 */
package com.lorrenia.quasato.online.callback

object NoOpCallback {
    fun onEmpty() {}
}
