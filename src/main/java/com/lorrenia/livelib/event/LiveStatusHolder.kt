/*
 * Wraps an int status; isActive is true only when status equals STATUS_ACTIVE (1).
 */
package com.lorrenia.livelib.event

class LiveStatusHolder(private var status: Int) {

    fun isActive(): Boolean {
        return status == STATUS_ACTIVE
    }

    companion object {
        const val STATUS_ACTIVE = 1
    }

}
