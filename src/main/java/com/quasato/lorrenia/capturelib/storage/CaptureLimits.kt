package com.quasato.lorrenia.capturelib.storage

/**
 * How long a video made on the capture pages may be.
 */
object CaptureLimits {

    /** The longest trimmed video in ms: 60 s, or 5 minutes for VIP users. */
    @JvmStatic
    fun getMaxDuration(isVip: Boolean): Int {
        return if (isVip) 5 * 60 * 1000 else 60 * 1000
    }
}
