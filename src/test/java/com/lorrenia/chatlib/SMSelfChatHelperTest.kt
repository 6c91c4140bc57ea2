package com.lorrenia.chatlib

import android.content.ComponentName
import android.os.Looper
import com.google.gson.JsonParser
import com.lorrenia.chatlib.bean.sender.TextMessageSender
import com.lorrenia.chatlib.event.RongMessageWrapper
import com.lorrenia.config.AppConfig
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.imsdk.ConnectState
import com.lorrenia.imsdk.IMService
import com.lorrenia.quasato.StartRunner
import com.lorrenia.quasato.chatinterfacelib.event.MessageEvent
import com.lorrenia.quasato.user.UserManager
import io.reactivex.disposables.CompositeDisposable
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.message.TextMessage
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.MqttCallback
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Base64
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The chat helper of the signed-in user (1001) on the IM server stand-in: it connects the user, a
 * text that it sends reaches a second client (1002) and shows as sent, the answer comes back as a
 * new message, and a text to a user whom the server does not know fails.
 */
@RunWith(RobolectricTestRunner::class)
class SMSelfChatHelperTest : ChatTestBase() {

    /**
     * Capacity 20: the add calls in the RxBus subscribers throw once 20 events are waiting unread.
     */
    private val events = ArrayBlockingQueue<Any>(20)
    /**
     * Holds both RxBus subscriptions so that stopListening can dispose them after each test; left
     * alive, they would keep filling the queue of a finished test.
     */
    private val subscriptions = CompositeDisposable()

    @After
    fun stopListening() {
        subscriptions.dispose()
    }

    /**
     * Reified T lets the is-check run at runtime. Events of other types are polled and thrown
     * away, not put back; for example, waiting for a MessageEvent discards any RongMessageWrapper
     * that comes before it.
     */
    private inline fun <reified T> next(step: String): T {
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            // Idles first so that work posted to the main thread can reach the bus before the
            // queue is polled.
            shadowOf(Looper.getMainLooper()).idle()
            // Each poll waits at most 50 ms, so the deadline is checked about every 50 ms.
            val event = events.poll(50, TimeUnit.MILLISECONDS)
            if (event is T) return event
        }
        // The message names the step and the missing type, for example "answer: no MessageEvent
        // came".
        throw AssertionError("$step: no ${T::class.java.simpleName} came")
    }

    @Test
    fun aTextReachesTheOtherUserAndFailsForAnUnknownOne() {
        // The second client later connects with userName token-2, which matches the second entry
        // here, so the server treats that client as 1002.
        imServer.addUser("1001", 1001L)
        imServer.addUser("token-2", 1002L)
        System.setProperty(AppConfig.IM_SERVER_SETTING, imServer.uri)
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, IMService::class.java), service.get().onBind(null))
        // MemoryPersistence keeps the client's in-flight state in memory only, so it writes no
        // files.
        val other = MqttClient(imServer.uri, "client-2", MemoryPersistence())
        val otherGot = ArrayBlockingQueue<String>(4)
        other.setCallback(object : MqttCallback {
            override fun connectionLost(cause: Throwable?) {}
            override fun messageArrived(topic: String, message: MqttMessage) { otherGot.add(String(message.payload)) }
            override fun deliveryComplete(token: IMqttDeliveryToken?) {}
        })
        other.connect(MqttConnectOptions().apply { userName = "token-2"; password = "{}".toCharArray() })
        // Subscribes at QoS 1 to 1002's topic before the hello is sent; a subscription made later
        // would miss it.
        other.subscribe("im/missive/1002", 1)
        subscriptions.add(RxBus.getDefault().toObservable(RongMessageWrapper::class.java).subscribe { events.add(it) })
        subscriptions.add(RxBus.getDefault().toObservable(MessageEvent::class.java).subscribe { events.add(it) })

        StartRunner.signIn("mira@example.com", "evening1")
        // as the sign-in page does, the app hears of the new session (the chat connects its user)
        UserManager.notifyLoginSuccess()
        val helper = SMSelfChatHelper.getInstance()
        helper.init(app)
        // waitFor gives up silently after 15 s, so the assert on the next line is what fails if
        // the helper never connects.
        waitFor { helper.getConnectState() == ConnectState.CONNECTED }
        assertEquals(ConnectState.CONNECTED, helper.getConnectState())

        helper.sendMessage(TextMessageSender("1002", Conversation.ConversationType.PRIVATE, "hello", null, null))
        var sent = next<RongMessageWrapper>("hello attached")
        // A send can post several wrappers for the same message; this loop skips the ones still
        // SENDING until one has a final status.
        while (sent.message.sentStatus == Message.SentStatus.SENDING) sent = next("hello sent")
        assertEquals(Message.SentStatus.SENT, sent.message.sentStatus)
        assertEquals("1002", sent.message.targetId)
        // Waits up to 10 s for the other client's copy. The content arrives Base64-encoded, and
        // the MIME decoder also accepts line breaks in it.
        val received = JsonParser.parseString(otherGot.poll(10, TimeUnit.SECONDS)).asJsonObject
        assertEquals("hello", String(Base64.getMimeDecoder().decode(received.get("content").asString)))
        assertEquals(1001L, received.getAsJsonObject("sender").get("id").asLong)

        val answer = Base64.getEncoder().encodeToString("hi back".toByteArray())
        // Sends a single text to 1001 in the server's outbox JSON form, with the content
        // Base64-encoded as the server delivers it.
        other.publish("im/outbox", MqttMessage(("{\"client_msg_id\":5,\"target_id\":1001,\"type\":\"single\"," +
                "\"content_type\":\"text\",\"content\":\"$answer\",\"client_time\":1}").toByteArray()))
        val incoming = next<MessageEvent>("answer").message as Message
        // The incoming message's targetId is the sender, 1002, so it files under the same
        // conversation as the hello.
        assertEquals("1002", incoming.targetId)
        assertEquals("hi back", (incoming.content as TextMessage).content)
        // Disconnected before the failure case so that only the helper's own traffic follows.
        other.disconnect()

        // a user whom the server does not know: the text shows as failed
        helper.sendMessage(TextMessageSender("999", Conversation.ConversationType.PRIVATE, "lost", null, null))
        var failed = next<RongMessageWrapper>("lost attached")
        // For this send, a failure shows as a wrapper with a non-zero position; the loop skips
        // position-0 wrappers until one arrives, and the next asserts expect 1.
        while (failed.position == 0) failed = next("lost failed")
        assertEquals("999", failed.message.targetId)
        assertEquals(1, failed.position)
    }
}
