package com.lorrenia.quasato.ktv.bean

/**
 * One remote user's voice quality samples in a multi-voice room's window: the sums of the network
 * delay and the jitter, and how many samples they hold.
 */
class PartyMultiQosBean {
    var uid: Long? = null
    var delay: Float = 0f
    var duration: Float = 0f
    var count: Int = 0
}
