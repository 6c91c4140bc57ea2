package com.lorrenia.imsdk.callback

import com.lorrenia.imsdk.entity.MissiveEntity

/**
 * Follows one missive from the send request to the server's acknowledgement or error.
 */
interface MissiveCallback {
    fun onStart(missive: MissiveEntity)
    fun onProgress(missive: MissiveEntity, total: Long, sent: Long)
    fun onSuccess(missive: MissiveEntity?)
    fun onFailure(missive: MissiveEntity?, code: Int)
}
