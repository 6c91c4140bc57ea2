/*
 * Hears the end of an asynchronous call: plain success, or failure with an integer code.
 */
package com.lorrenia.imsdk.callback

interface ResultCallback {
    fun onSuccess()
    fun onFailure(code: Int)
}
