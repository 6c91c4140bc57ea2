/*
 * Single-method contract through which an implementer reports whether it intercepts.
 */
package com.lorrenia.quasato.general.view.taillight

interface TaillightInterceptor {

    fun isIntercept(): Boolean
}
