package com.lorrenia.imsdk.listener

import com.lorrenia.imsdk.entity.MissiveEntity

/**
 * Follows one missive that the IM client sends: kept locally (attached), acknowledged by the server
 * (success), or refused or lost (error, with the missive when one was made and the error code).
 */
interface IMSendCallback {
    fun onAttached(missive: MissiveEntity)
    fun onSuccess(missive: MissiveEntity)
    fun onError(missive: MissiveEntity?, errorCode: Int)
}
