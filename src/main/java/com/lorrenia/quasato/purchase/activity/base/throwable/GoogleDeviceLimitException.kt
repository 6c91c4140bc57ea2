/*
 * Exception that holds an integer error code with its message, which is passed to Exception.
 */
package com.lorrenia.quasato.purchase.activity.base.throwable

class GoogleDeviceLimitException(private val error: Int, private val msg: String) : Exception(msg)
