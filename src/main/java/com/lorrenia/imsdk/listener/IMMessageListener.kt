package com.lorrenia.imsdk.listener

import com.lorrenia.imsdk.entity.ControlEntity
import com.lorrenia.imsdk.entity.MissiveEntity

/**
 * Hears what the IM client receives: each incoming missive, and each control that reports an error or a
 * farewell to the whole app.
 */
interface IMMessageListener {
    fun addGlobalNotify(missive: MissiveEntity)
    fun sendGlobalError(control: ControlEntity)
}
