/*
 * Wraps one gateway connection. Outgoing messages go through a dispatcher, incoming packets are
 * decoded and handed to that same dispatcher, and a reconnect manager watches the link. start and
 * stop drive all three in a fixed order, opening and closing the connection last. As the
 * connector's listener, the class reacts to connect and error events by updating the connection
 * state and arming the reconnect manager, and only then notifies every registered GatewayListener.
 */
package com.lorrenia.framework.smgateway

import com.lorrenia.framework.smgateway.callback.PacketListener
import com.lorrenia.framework.smgateway.callback.RequestCallback
import com.lorrenia.framework.smgateway.codec.PacketDecoder
import com.lorrenia.framework.smgateway.manager.PacketDispatcher
import com.lorrenia.framework.smgateway.manager.ReconnectManager
import com.lorrenia.framework.smgateway.manager.SocketManager
import com.lorrenia.framework.smgateway.protocol.PacketHeader
import com.lorrenia.framework.smgateway.j.SocketConnector

class GatewaySocket(gatewayInfo: GatewayConfig) : SocketConnector.ConnectListener {

    private val encoder = PacketDecoder()
    private val connection = SocketManager(gatewayInfo, this)
    private val sender = PacketDispatcher(connection)
    private val watchdog = ReconnectManager(connection)

    private val listeners = arrayListOf<GatewayListener>()

    interface GatewayListener {
        fun onError(error: Int, cause: Throwable?)
        fun onConnected()
    }

    fun send(message: ByteArray?, messageType: Int, callback: RequestCallback?) {
        sender.send(message, messageType, callback)
    }

    fun start() {
        sender.start()
        watchdog.start()
        connection.connect()
    }

    fun stop() {
        sender.stop()
        watchdog.stop()
        connection.disconnect()
    }

    /**
     * Only installs pkg as the dispatcher's listener; nothing is sent here.
     */
    fun sendPacket(pkg: PacketListener?) {
        sender.setListener(pkg)
    }

    fun isConnected(): Boolean {
        return connection.isConnected()
    }

    override fun onPacket(header: PacketHeader?) {
        sender.dispatch(encoder.decode(header))
    }

    override fun onConnected() {
        connection.onConnected()
        watchdog.arm()
        listeners.forEach {
            it.onConnected()
        }
    }

    fun pause() {
        sender.clearPending()
    }

    fun resume() {
        watchdog.cancelScheduled()
    }

    /**
     * The connection is marked disconnected before the dispatcher and reconnect manager react, and
     * listeners are told last, so they see the state after the error.
     */
    override fun onError(error: Int, cause: Throwable?) {
        connection.onDisconnected()
        sender.onDisconnect()
        watchdog.armAndSchedule()
        listeners.forEach {
            it.onError(error, cause)
        }
    }

    fun addListener(listener: GatewayListener) {
        listeners.add(listener)
    }
}
