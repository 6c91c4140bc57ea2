package com.lorrenia.imsdk.entity

/**
 * Send status of a missive. PROCEED and UPLOADED are still on their way to the server.
 */
enum class MissiveStatus(val value: Int) {
    UNKNOWN(0),
    PROCEED(1),
    UPLOADED(2),
    SUCCEED(3),
    FAILURE(4);

    companion object {
        fun from(value: Int): MissiveStatus = values().firstOrNull { it.value == value } ?: UNKNOWN

        fun isPending(status: MissiveStatus): Boolean = status == PROCEED || status == UPLOADED
    }
}
