/*
 * Function object that reports a disconnect to the client, using the Paho reason code when the
 * cause is an MqttException and 0 otherwise.
 */
package com.lorrenia.imsdk.internal

import com.lorrenia.imsdk.IMClient
import org.eclipse.paho.client.mqttv3.MqttException

internal class ReasonCodeApplier(private val cause: Throwable) : (IMClient) -> Unit {

    override fun invoke(client: IMClient) {
        val reasonCode = (cause as? MqttException)?.reasonCode ?: 0
        client.onDisconnected(reasonCode)
    }
}
