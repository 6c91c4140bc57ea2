package com.lorrenia.imsdk.util

import com.lorrenia.imsdk.internal.IMException

/**
 * Hands the SDK error code of throwable to block: an IMException's reason, 0 for anything else.
 */
internal inline fun withErrorCode(throwable: Throwable, block: (Int) -> Unit) {
    block((throwable as? IMException)?.reason ?: 0)
}
