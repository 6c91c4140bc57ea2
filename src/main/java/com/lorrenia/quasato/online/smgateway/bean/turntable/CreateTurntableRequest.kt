package com.lorrenia.quasato.online.smgateway.bean.turntable

/**
 * The settings of a turntable game that a multi-seat room starts.
 */
class CreateTurntableRequest {
    @JvmField
    var countLimit: Int = 0
    @JvmField
    var gold: Long = 0
    @JvmField
    var isWithMe: Boolean = false
}
