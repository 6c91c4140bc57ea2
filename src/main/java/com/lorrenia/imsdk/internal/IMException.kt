/*
 * Unchecked exception carrying an integer reason code with an optional message and cause; its
 * string form shows all three.
 */
package com.lorrenia.imsdk.internal

internal class IMException(
    val reason: Int,
    message: String? = null,
    cause: Throwable? = null
) : RuntimeException(message, cause) {
    override fun toString(): String {
        return "IMException($message: $reason): $cause"
    }

    companion object
}
