package com.lorrenia.imsdk.internal

import com.lorrenia.imsdk.entity.ControlEntity
import com.lorrenia.imsdk.entity.MissiveEntity
import io.reactivex.Single
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.MqttCallback
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttException
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence

/**
 * The MQTT connection to the IM server: signs in with the user's token, listens on the user's
 * missive and control topics and publishes outgoing missives.
 */
class MissiveManager(private val listener: MissiveListener) {

    interface MissiveListener {
        fun onConnected(serverURI: String)
        fun onDisconnected(cause: Throwable)
        fun onMissive(missive: MissiveEntity)
        fun onControl(control: ControlEntity)
    }

    @Volatile
    private var client: MqttClient? = null

    @Volatile
    private var myselfId: Long = 0L

    fun setMyselfId(id: Long) {
        myselfId = id
    }

    /**
     * Connects to the first of serverURIs that answers and emits its URI. An MQTT failure comes as
     * an IMException whose reason is the MQTT reason code and whose cause is the MqttException.
     * params may hold "keepAlive" and "timeout" in seconds.
     */
    fun connect(serverURIs: List<String>?, clientId: String, token: String, info: String, params: Map<*, *>?): Single<String> {
        return Single.fromCallable {
            val uris = serverURIs?.filter { it.isNotEmpty() }
            if (uris.isNullOrEmpty()) {
                throw IMException(10000002, "no server")
            }
            disconnect()
            val options = MqttConnectOptions().apply {
                setServerURIs(uris.toTypedArray())
                userName = token
                password = info.toCharArray()
                isCleanSession = true
                (params?.get("keepAlive") as? Number)?.let { keepAliveInterval = it.toInt() }
                (params?.get("timeout") as? Number)?.let { connectionTimeout = it.toInt() }
            }
            val mqtt = MqttClient(uris[0], clientId, MemoryPersistence())
            mqtt.setCallback(Receiver(mqtt))
            try {
                mqtt.connect(options)
                mqtt.subscribe(arrayOf(MessageQueue.missiveTopic(), MessageQueue.controlTopic()), intArrayOf(1, 1))
            } catch (e: MqttException) {
                mqtt.close(true)
                throw IMException(e.reasonCode, e.message, e)
            }
            client = mqtt
            val uri = mqtt.currentServerURI
            listener.onConnected(uri)
            uri
        }
    }

    /**
     * Publishes missive to topic (the outbox when empty); a non-empty extra replaces the
     * missive's own. Emits the missive once the server has taken it.
     */
    fun transmit(missive: MissiveEntity, topic: String, extra: String): Single<MissiveEntity> {
        return Single.fromCallable {
            val mqtt = client?.takeIf { it.isConnected } ?: throw IMException(10030001, "not connected")
            val model = ModelCodec.toModel(missive, myselfId, if (extra.isEmpty()) missive.extra else extra)
            val message = MqttMessage(ModelCodec.encode(model).toByteArray(Charsets.UTF_8)).apply { qos = 1 }
            try {
                mqtt.publish(if (topic.isEmpty()) MessageQueue.OUTBOX else topic, message)
            } catch (e: MqttException) {
                throw IMException(e.reasonCode, e.message, e)
            }
            missive
        }
    }

    fun disconnect() {
        val mqtt = client ?: return
        client = null
        try {
            try {
                if (mqtt.isConnected) mqtt.disconnect(100)
            } finally {
                mqtt.close(true)
            }
        } catch (e: MqttException) {
            IMLog.warn("imsdk-MissiveManager", "disconnect", e)
        }
    }

    fun close() {
        disconnect()
    }

    private inner class Receiver(private val mqtt: MqttClient) : MqttCallback {

        override fun connectionLost(cause: Throwable) {
            // Only the live connection reports; one that was replaced or closed stays silent.
            if (client === mqtt) {
                client = null
                listener.onDisconnected(cause)
            }
        }

        override fun messageArrived(topic: String, message: MqttMessage) {
            try {
                val model = ModelCodec.parse(String(message.payload, Charsets.UTF_8))
                if (topic == MessageQueue.controlTopic()) {
                    listener.onControl(ModelCodec.toControl(model))
                } else {
                    listener.onMissive(ModelCodec.toMissive(model, myselfId))
                }
            } catch (e: RuntimeException) {
                // A payload that cannot be read is dropped; throwing here would close the connection.
                IMLog.warn("imsdk-MissiveManager", "messageArrived on $topic", e)
            }
        }

        override fun deliveryComplete(token: IMqttDeliveryToken) {
        }
    }
}
