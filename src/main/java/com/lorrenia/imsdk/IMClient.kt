package com.lorrenia.imsdk

import android.os.IInterface
import com.lorrenia.imsdk.entity.ControlEntity
import com.lorrenia.imsdk.entity.MissiveEntity
import com.lorrenia.imsdk.entity.SessionEntity

/**
 * Callback that a client registers with IMService2 to hear about the connection and incoming
 * missives and controls.
 */
interface IMClient : IInterface {

    fun onConnected(serverURI: String)

    /**
     * reasonCode is the MQTT reason code of the failure, 0 when the cause was not an MQTT error.
     */
    fun onDisconnected(reasonCode: Int)

    /**
     * The server ended this client's session; no automatic reconnect follows.
     */
    fun onFarewell(code: Int)

    fun onControlReceived(control: ControlEntity)

    fun onMissiveReceived(missive: MissiveEntity)

    fun onOfflineSessions(sessions: List<SessionEntity>)

    fun onOfflineMissives(missives: List<MissiveEntity>)
}
