/*
 * Drives IMService through its binder, cast to IMService2, with no client-side wrapper. setUp
 * registers two users, creates the service, registers a callback object and sets the local user to
 * 1. connect() calls initialize and waits up to 10 s for its result code, which is 0 on success. A
 * second Paho client signs in as user 2 to send missives, and server.received shows what the
 * server accepted. Callbacks become strings or entities in a bounded queue, and next<T>() skips
 * events of other types until one of type T comes.
 */
package com.lorrenia.imsdk

import android.os.Binder
import android.os.IBinder
import com.lorrenia.imsdk.callback.MissiveCallback
import com.lorrenia.imsdk.callback.ResultCallback
import com.lorrenia.imsdk.entity.Category2
import com.lorrenia.imsdk.entity.ControlEntity
import com.lorrenia.imsdk.entity.MissiveEntity
import com.lorrenia.imsdk.entity.MissiveStatus
import com.lorrenia.imsdk.entity.SessionEntity
import com.lorrenia.imsdk.entity.content.TextContentEntity
import com.lorrenia.imsdk.entity.content.UnknownContentEntity
import com.lorrenia.imsdk.server.IMServerStandIn
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import java.util.Base64
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class IMServiceTest {

    private val server = IMServerStandIn()
    private lateinit var controller: ServiceController<IMService>
    private lateinit var service: IMService2
    private val events = ArrayBlockingQueue<Any>(20)

    private val client = object : IMClient {
        private val binder = Binder()
        // One Binder per object, so the service always sees the same binder for this client.
        override fun asBinder(): IBinder = binder
        override fun onConnected(serverURI: String) { events.add("connected") }
        override fun onDisconnected(reasonCode: Int) { events.add("disconnected $reasonCode") }
        override fun onFarewell(code: Int) { events.add("farewell $code") }
        override fun onControlReceived(control: ControlEntity) { events.add(control) }
        override fun onMissiveReceived(missive: MissiveEntity) { events.add(missive) }
        override fun onOfflineSessions(sessions: List<SessionEntity>) {}
        override fun onOfflineMissives(missives: List<MissiveEntity>) {}
    }

    @Before
    fun setUp() {
        server.addUser("token-1", 1L)
        server.addUser("token-2", 2L)
        controller = Robolectric.buildService(IMService::class.java).create()
        // The cast fails with ClassCastException unless onBind returns an IMService2.
        service = controller.get().onBind(null) as IMService2
        service.registerClient(client)
        // Sets the local user id before any connect; the tests expect missives addressed to user 1
        // to arrive here.
        service.setMyselfId(1L)
    }

    @After
    fun tearDown() {
        controller.destroy()
        server.close()
    }

    private fun connect(token: String): Int? {
        // Capacity 1 holds the single result: 0 from onSuccess, otherwise the failure code.
        val result = ArrayBlockingQueue<Int>(1)
        service.initialize(mutableListOf(server.uri), "client-1", token, null, null, object : ResultCallback {
            override fun onSuccess() { result.add(0) }
            override fun onFailure(code: Int) { result.add(code) }
        })
        // Returns null if no result comes within 10 s, which fails any assertEquals against a
        // code.
        return result.poll(10, TimeUnit.SECONDS)
    }

    /** Another user of the server, signed in with its own MQTT connection. */
    private fun otherUser(): MqttClient {
        val other = MqttClient(server.uri, "client-2", MemoryPersistence())
        // The token goes as the MQTT user name, as setUp registered it.
        other.connect(MqttConnectOptions().apply { userName = "token-2"; password = "{}".toCharArray() })
        return other
    }

    private inline fun <reified T> next(): T {
        while (true) {
            // The 10 s wait restarts after each skipped event, and an empty poll fails the test.
            val event = events.poll(10, TimeUnit.SECONDS) ?: throw AssertionError("no ${T::class.java.simpleName} came")
            if (event is T) return event
        }
    }

    @Test
    fun receivesAMissiveFromAnotherUserAndStoresItsSession() {
        assertEquals(0, connect("token-1"))
        assertEquals("connected", next<String>())
        // The binder reports state as an int, compared with ConnectState's value.
        assertEquals(ConnectState.CONNECTED.value, service.getConnectStateCode())

        val content = Base64.getEncoder().encodeToString("hi".toByteArray())
        val other = otherUser()
        // target_id 1 is the service's own user.
        other.publish("im/outbox", MqttMessage(("{\"client_msg_id\":5,\"target_id\":1,\"type\":\"single\"," +
                "\"content_type\":\"text\",\"content\":\"$content\",\"client_time\":1}").toByteArray()))
        other.disconnect()

        val missive = next<MissiveEntity>()
        // On a received missive, the target is the sender, user 2.
        assertEquals(2L, missive.targetId)
        assertEquals("hi", (missive.content as TextContentEntity).text)
        assertEquals(1, service.getUnreadCount(2L))
        assertEquals(Category2.SINGLE, service.getSession(2L)?.category)
        // The stored session holds the one missive.
        assertEquals(1, service.listMissivesLatest(2L, 0L, 10).size)
    }

    @Test
    fun aReceivedMissiveIsFoundByItsServerId() {
        assertEquals(0, connect("token-1"))
        next<String>()
        val other = otherUser()
        other.publish("im/outbox", MqttMessage(("{\"client_msg_id\":5,\"target_id\":1,\"type\":\"single\"," +
                "\"content_type\":\"text\",\"content\":\"aGk=\",\"client_time\":1}").toByteArray()))
        other.disconnect()

        val missive = next<MissiveEntity>()
        // Looking the missive up by server id returns the same stored missive, matched on client
        // id.
        assertEquals(missive.clientId, service.getMissiveByServer(missive.serverId)?.clientId)
    }

    @Test
    fun sentMissiveIsAcknowledgedOrFailsForAnUnknownTarget() {
        assertEquals(0, connect("token-1"))
        next<String>()
        val results = ArrayBlockingQueue<Pair<MissiveEntity?, Int>>(4)
        val callback = object : MissiveCallback {
            override fun onStart(missive: MissiveEntity) {}
            override fun onProgress(missive: MissiveEntity, total: Long, sent: Long) {}
            // A success call whose missive is not yet SUCCEED is ignored, so only the acknowledged
            // send lands in results.
            override fun onSuccess(missive: MissiveEntity?) { if (missive?.sendStatus == MissiveStatus.SUCCEED) results.add(missive to 0) }
            override fun onFailure(missive: MissiveEntity?, code: Int) { results.add(missive to code) }
        }

        // Raw bytes, typed as text, go to user 2, who is registered.
        service.sendMissive(MissiveEntity(2L, Category2.SINGLE, null, "text", UnknownContentEntity("yo".toByteArray())), callback)
        // !! fails with NullPointerException if nothing came within 10 s.
        val (sent, code) = results.poll(10, TimeUnit.SECONDS)!!
        assertEquals(0, code)
        // A server id above zero shows the server acknowledged the missive.
        assertTrue(sent!!.serverId > 0)
        assertEquals(1, server.received.size)
        // The server stamps the sender as user 1.
        assertEquals(1L, server.received[0].getAsJsonObject("sender").get("id").asLong)

        // Target 0 is not a registered user.
        service.sendMissive(MissiveEntity(0L, Category2.SINGLE, null, "text", UnknownContentEntity(ByteArray(0))), callback)
        var outcome = results.poll(10, TimeUnit.SECONDS)!!
        // the first missive may report its success twice (transmit done, then acknowledged)
        while (outcome.first?.targetId == 2L) outcome = results.poll(10, TimeUnit.SECONDS)!!
        val (failed, error) = outcome
        assertEquals(IMServerStandIn.UNKNOWN_TARGET.toInt(), error)
        // The refused missive itself is marked FAILURE.
        assertEquals(MissiveStatus.FAILURE, failed!!.sendStatus)
        // The server kept nothing from the refused send.
        assertEquals(1, server.received.size)
    }

    @Test
    fun wrongTokenIsRefusedWithoutRetry() {
        // MQTT's "bad user name or password"
        assertEquals(4, connect("stolen"))
        // After the refusal, the service reports MISCARRY.
        assertEquals(ConnectState.MISCARRY.value, service.getConnectStateCode())
    }
}
