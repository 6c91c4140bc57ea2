/*
 * Runs IMClient through a real IMService built by Robolectric and an IMServerStandIn that Paho
 * clients connect to, with a raw Paho client as the second user. One listener object implements
 * the connect, message and send-callback interfaces. It turns each callback it cares about into a
 * string or a MissiveEntity in a bounded queue. next<T>() drains the main looper and polls that
 * queue until an event of type T comes. Before connect, the test must register the users, point
 * bindService at the controller's binder, set the host and add listeners, and it sends only after
 * the connected event.
 */
package com.lorrenia.imsdk

import android.content.ComponentName
import android.os.Looper
import com.google.gson.JsonParser
import com.lorrenia.imsdk.entity.ChatScene
import com.lorrenia.imsdk.entity.ControlEntity
import com.lorrenia.imsdk.entity.MissiveEntity
import com.lorrenia.imsdk.entity.content.TextContentEntity
import com.lorrenia.imsdk.listener.IMConnectListener
import com.lorrenia.imsdk.listener.IMMessageListener
import com.lorrenia.imsdk.listener.IMSendCallback
import com.lorrenia.imsdk.server.IMServerStandIn
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.MqttCallback
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Base64
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The app's IM client against the IM server stand-in: it signs in, sends a text that a second
 * client receives, receives that client's answer, and keeps both in the session; a missive to
 * nobody fails with the server's code.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class IMClientTest {

    /**
     * JUnit builds a new instance per test, so each test gets its own server and service.
     */
    private val server = IMServerStandIn()
    /**
     * create() runs the service's onCreate; its binder is handed to bindService inside the test.
     */
    private val controller = Robolectric.buildService(IMService::class.java).create()
    /**
     * add throws IllegalStateException once 20 unread events are waiting.
     */
    private val events = ArrayBlockingQueue<Any>(20)

    private val listener = object : IMConnectListener, IMMessageListener, IMSendCallback {
        override fun onConnecting() {}
        override fun onConnected(serverURI: String) { events.add("connected") }
        override fun onError(code: Int) { events.add("error $code") }
        override fun onLogouted(code: Int) {}
        override fun onTokenIncorrect(code: Int) { events.add("token $code") }
        override fun onSuspended() {}
        override fun addGlobalNotify(missive: MissiveEntity) { events.add(missive) }
        override fun sendGlobalError(control: ControlEntity) {}
        override fun onAttached(missive: MissiveEntity) {}
        // Send successes are keyed by target id, so the test can tell which missive went out.
        override fun onSuccess(missive: MissiveEntity) { events.add("sent ${missive.targetId}") }
        override fun onError(missive: MissiveEntity?, errorCode: Int) { events.add("failed $errorCode") }
    }

    /**
     * The IM client lets go of the service it was bound to (in the app it lives as long as the
     * process): an earlier test's sign-in may have left a binding to a gone service, or one still
     * pending, which would keep this test's connect from binding at all.
     */
    @Before
    fun releaseBinding() {
        listOf("service", "connection").forEach {
            // Passing null as the receiver works only for static fields; each named field is set
            // back to null.
            IMClient.Companion::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
        }
    }

    @After
    fun tearDown() {
        IMClient.removeConnectListener(listener)
        // Listeners are removed before the disconnect, so its events do not reach this listener.
        // The server is closed only after the client and the service are gone.
        IMClient.removeMessageListener(listener)
        IMClient.disconnect()
        controller.destroy()
        releaseBinding()
        server.close()
    }

    /** The next event of type T; a connect may take up to MQTT's own 30 s connection timeout. */
    private inline fun <reified T> next(): T {
        // 40 s leaves room above the 30 s MQTT connection timeout.
        val end = System.currentTimeMillis() + 40_000
        while (System.currentTimeMillis() < end) {
            // Robolectric's main looper runs posted callbacks only when idled, so any listener
            // calls posted there arrive during this loop.
            shadowOf(Looper.getMainLooper()).idle()
            val event = events.poll(50, TimeUnit.MILLISECONDS)
            // Events of other types are dropped: waiting for a String skips a MissiveEntity.
            if (event is T) return event
        }
        // what the IM threads were doing when nothing came
        val threads = Thread.getAllStackTraces().filterKeys { it.name.startsWith("Rx") || it.name.contains("MQTT") || it.name.startsWith("im-") }
                .map { (thread, stack) -> thread.name + " " + stack.take(4).joinToString(" < ") }
        throw AssertionError("no ${T::class.java.simpleName} came; events=$events; state=${IMClient.getConnectionState()}; $threads")
    }

    @Test
    fun aTextReachesTheOtherUserAndTheAnswerShowsInTheSession() {
        server.addUser("1001", 1001L)
        // This token is the user name the raw client signs in with below; user 1002 is the one the
        // text goes to.
        server.addUser("token-2", 1002L)
        val app = RuntimeEnvironment.getApplication()
        // Makes bindService for IMService's component return this controller's binder, so
        // IMClient.connect talks to this service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, IMService::class.java), controller.get().onBind(null))
        // MemoryPersistence keeps the raw client's in-flight state out of files.
        val other = MqttClient(server.uri, "client-2", MemoryPersistence())
        val otherGot = ArrayBlockingQueue<String>(4)
        other.setCallback(object : MqttCallback {
            override fun connectionLost(cause: Throwable?) {}
            override fun messageArrived(topic: String, message: MqttMessage) { otherGot.add(String(message.payload)) }
            override fun deliveryComplete(token: IMqttDeliveryToken?) {}
        })
        other.connect(MqttConnectOptions().apply { userName = "token-2"; password = "{}".toCharArray() })
        // Subscribing to user 1002's missive topic before the send means the text cannot pass
        // unseen.
        other.subscribe("im/missive/1002", 1)

        IMClient.newConfig().host(server.uri).commit()
        IMClient.addConnectListener(listener)
        IMClient.addMessageListener(listener)
        // The host is set and listeners are added before this call, so the connected event is
        // caught.
        IMClient.connect(app, 1001L)
        assertEquals("connected", next<String>())
        assertEquals(ConnectState.CONNECTED, IMClient.getConnectionState())

        IMClient.setUserInfo("Mira", null)
        IMClient.sendMessage(1002L, ChatScene.SINGLE, TextContentEntity("hello"), null, null, listener)
        assertEquals("sent 1002", next<String>())
        // The payload is JSON; if nothing came within 10 s, poll returns null and parsing fails.
        val received = JsonParser.parseString(otherGot.poll(10, TimeUnit.SECONDS)).asJsonObject
        // The content field is Base64, and the MIME decoder also accepts line breaks.
        assertEquals("hello", String(Base64.getMimeDecoder().decode(received.get("content").asString)))
        assertEquals(1001L, received.getAsJsonObject("sender").get("id").asLong)

        val answer = Base64.getEncoder().encodeToString("hi back".toByteArray())
        // Addressed to user 1001, with the text Base64-encoded like the one the client sent.
        other.publish("im/outbox", MqttMessage(("{\"client_msg_id\":5,\"target_id\":1001,\"type\":\"single\"," +
                "\"content_type\":\"text\",\"content\":\"$answer\",\"client_time\":1}").toByteArray()))
        val incoming = next<MissiveEntity>()
        // A received missive's target is the other party, user 1002.
        assertEquals(1002L, incoming.targetId)
        assertEquals("hi back", (incoming.content as TextContentEntity).text)
        other.disconnect()

        // With Long.MAX_VALUE and a limit of 20, both missives come back, the sent one first.
        val history = IMClient.getHistoryMessages(1002L, ChatScene.SINGLE, Long.MAX_VALUE, 20).blockingFirst()
        assertEquals(listOf("hello", "hi back"), history.map { (it.content as TextContentEntity).text })
        // Only the received answer counts as unread; the sent text does not.
        assertEquals(1, IMClient.getUnreadCount(1002L, ChatScene.SINGLE).blockingFirst())
        IMClient.cleanUnreadMsgCount(1002L, ChatScene.SINGLE).blockingFirst()
        // A total of zero shows that clearing this session left no unread anywhere.
        assertEquals(0, IMClient.getTotalUnreadCount().blockingFirst())

        // a missive to nobody: the server refuses it
        IMClient.sendMessage(0L, ChatScene.SINGLE, TextContentEntity("lost"), null, null, listener)
        // The failure reaches the same send callback, carrying the server's code.
        assertEquals("failed ${IMServerStandIn.UNKNOWN_TARGET}", next<String>())
    }
}
