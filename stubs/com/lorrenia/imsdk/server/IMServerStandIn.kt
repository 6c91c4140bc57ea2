/*
 * Stand-in for the IM server that imsdk talks to (which can't be had here): a small MQTT 3.1.1
 * server on this machine's loopback. It signs users in by token (the users added to it, and, given
 * the app's server stand-in, each user that server keeps, whose token is its id, as the app's IM
 * client signs in), keeps every missive it is sent, hands each one on to its addressee's missive
 * topic (at once, or when the addressee next subscribes) and answers the sender with an "acknow"
 * control, or an "error" control when the addressee is unknown or blocked the sender (the app
 * server's "blocks"). It prints each sign-in and each missive that it hands on or refuses ([im] ...).
 */
package com.lorrenia.imsdk.server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.IOException
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong
import localserver.AppServer

class IMServerStandIn(private val accounts: AppServer? = null) : AutoCloseable {

    private val server = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
    private val users = HashMap<String, Long>()
    private val sessions = CopyOnWriteArrayList<Session>()
    private val waiting = HashMap<String, MutableList<ByteArray>>()
    private val nextId = AtomicLong(1000)

    /**
     * Every missive the server was sent, as it handed it on (with its server id, time and sender).
     */
    val received: MutableList<JsonObject> = CopyOnWriteArrayList()

    val uri: String get() = "tcp://127.0.0.1:${server.localPort}"

    /** The users signed in now. */
    val signedIn: List<Long> get() = sessions.map { it.userId }

    init {
        Thread({ accept() }, "im-stand-in").apply { isDaemon = true }.start()
    }

    /**
     * Lets the user with userId sign in with token as the MQTT user name.
     */
    @Synchronized
    fun addUser(token: String, userId: Long) {
        users[token] = userId
    }

    override fun close() {
        server.close()
        sessions.forEach { it.close() }
    }

    private fun accept() {
        while (!server.isClosed) {
            val socket = try { server.accept() } catch (e: IOException) { return }
            Thread({ Session(socket).run() }, "im-stand-in-client").apply { isDaemon = true }.start()
        }
    }

    /** The user whom token signs in: one added here, else the app server's user of that id. */
    private fun userOf(token: String): Long? =
            synchronized(this) { users[token] } ?: token.toLongOrNull()?.takeIf { account(it) != null }

    /** The app server's user of id, or null. */
    private fun account(id: Long): JsonObject? = accounts?.let { server ->
        synchronized(server) { server.data().getAsJsonArray("users").map { it.asJsonObject }.firstOrNull { it.get("id").asString == id.toString() } }
    }

    /** Whether user blocked sender on the app's server. */
    private fun blocks(user: Long, sender: Long): Boolean = accounts?.let { server ->
        synchronized(server) {
            server.data().getAsJsonArray("blocks")?.any {
                it.asJsonObject.get("blocker").asString == user.toString() && it.asJsonObject.get("blocked").asString == sender.toString()
            }
        }
    } == true

    private fun missiveTopic(userId: Long) = "im/missive/$userId"

    private fun controlTopic(userId: Long) = "im/control/$userId"

    /**
     * Publishes to every session subscribed to topic; with nobody there the payload waits for the
     * next subscriber when keep is set.
     */
    @Synchronized
    private fun deliver(topic: String, payload: ByteArray, keep: Boolean) {
        val targets = sessions.filter { topic in it.topics }
        if (targets.isEmpty()) {
            if (keep) waiting.getOrPut(topic) { mutableListOf() }.add(payload)
        } else {
            targets.forEach { it.publish(topic, payload) }
        }
    }

    @Synchronized
    private fun subscribed(session: Session, topic: String) {
        session.topics.add(topic)
        waiting.remove(topic)?.forEach { session.publish(topic, it) }
    }

    private fun onOutbox(senderId: Long, payload: ByteArray) {
        val missive = JsonParser.parseString(String(payload, Charsets.UTF_8)).asJsonObject
        val serverId = nextId.incrementAndGet()
        val now = System.currentTimeMillis()
        missive.addProperty("msg_id", serverId)
        missive.addProperty("server_time", now)
        val sender = missive.getAsJsonObject("sender") ?: JsonObject().also { missive.add("sender", it) }
        sender.addProperty("id", senderId)
        val targetId = missive.get("target_id")?.asLong ?: 0L

        val control = JsonObject().apply {
            addProperty("msg_id", serverId)
            addProperty("client_msg_id", missive.get("client_msg_id")?.asLong ?: 0L)
            addProperty("target_id", targetId)
            addProperty("client_time", missive.get("client_time")?.asLong ?: 0L)
            addProperty("server_time", now)
        }
        val group = missive.get("type")?.asString == "group"
        val known = group || synchronized(this) { targetId in users.values } || account(targetId) != null
        val refusal = when {
            targetId <= 0L || !known -> UNKNOWN_TARGET
            !group && blocks(targetId, senderId) -> BLOCKED
            else -> 0L
        }
        println("[im] ${missive.get("content_type")?.asString} from $senderId to $targetId: " + if (refusal == 0L) "handed on" else "refused ($refusal)")
        if (refusal != 0L) {
            control.addProperty("content_type", "error")
            control.addProperty("content", Base64.getEncoder().encodeToString(refusal.toString().toByteArray()))
        } else {
            received.add(missive)
            val bytes = missive.toString().toByteArray(Charsets.UTF_8)
            if (group) {
                synchronized(this) { sessions.filter { it.userId != senderId }.map { it.userId }.toSet() }
                    .forEach { deliver(missiveTopic(it), bytes, true) }
            } else {
                deliver(missiveTopic(targetId), bytes, true)
            }
            control.addProperty("content_type", "acknow")
            control.addProperty("content", "")
        }
        deliver(controlTopic(senderId), control.toString().toByteArray(Charsets.UTF_8), false)
    }

    private inner class Session(private val socket: Socket) {
        val topics: MutableSet<String> = java.util.Collections.synchronizedSet(HashSet())
        @Volatile var userId = 0L
        private val out: OutputStream = socket.getOutputStream()

        fun run() {
            try {
                val input = DataInputStream(socket.getInputStream())
                while (true) {
                    val header = input.read()
                    if (header < 0) break
                    val body = ByteArray(readLength(input))
                    input.readFully(body)
                    if (!handle(header, DataInputStream(body.inputStream()), body.size)) break
                }
            } catch (e: IOException) {
                // the client went away
            } finally {
                close()
            }
        }

        fun close() {
            sessions.remove(this)
            try { socket.close() } catch (e: IOException) { }
        }

        private fun handle(header: Int, body: DataInputStream, size: Int): Boolean {
            when (header shr 4) {
                CONNECT -> {
                    readString(body)                   // protocol name
                    body.readByte()                    // protocol level
                    val flags = body.readUnsignedByte()
                    body.readUnsignedShort()           // keep alive
                    readString(body)                   // client id
                    if (flags and 0x04 != 0) { readString(body); readString(body) }  // will
                    val name = if (flags and 0x80 != 0) readString(body) else null
                    val id = name?.let { userOf(it) }
                    println("[im] " + if (id == null) "refused: $name" else "signed in: user $id")
                    if (id == null) {
                        write(0x20, byteArrayOf(0, BAD_USER_NAME_OR_PASSWORD))
                        return false
                    }
                    userId = id
                    sessions.add(this)
                    write(0x20, byteArrayOf(0, 0))
                }
                SUBSCRIBE -> {
                    val packetId = body.readUnsignedShort()
                    var left = size - 2
                    val granted = ByteArrayOutputStream()
                    val wanted = mutableListOf<String>()
                    while (left > 0) {
                        val topic = readString(body)
                        body.readByte()
                        left -= topic.toByteArray().size + 3
                        // A user may only listen on its own topics.
                        val own = topic == missiveTopic(userId) || topic == controlTopic(userId)
                        granted.write(if (own) 1 else 0x80)
                        if (own) wanted.add(topic)
                    }
                    write(0x90, byteArrayOf((packetId shr 8).toByte(), packetId.toByte()) + granted.toByteArray())
                    wanted.forEach { subscribed(this, it) }
                }
                PUBLISH -> {
                    val qos = (header shr 1) and 0x03
                    val topic = readString(body)
                    var left = size - topic.toByteArray().size - 2
                    if (qos > 0) {
                        val packetId = body.readUnsignedShort()
                        left -= 2
                        write(0x40, byteArrayOf((packetId shr 8).toByte(), packetId.toByte()))
                    }
                    val payload = ByteArray(left)
                    body.readFully(payload)
                    if (topic == OUTBOX) onOutbox(userId, payload)
                }
                PINGREQ -> write(0xD0, ByteArray(0))
                DISCONNECT -> return false
            }
            return true
        }

        fun publish(topic: String, payload: ByteArray) {
            val name = topic.toByteArray(Charsets.UTF_8)
            write(0x30, byteArrayOf((name.size shr 8).toByte(), name.size.toByte()) + name + payload)
        }

        private fun write(header: Int, body: ByteArray) {
            val packet = ByteArrayOutputStream()
            packet.write(header)
            var length = body.size
            do {
                var digit = length % 128
                length /= 128
                if (length > 0) digit = digit or 0x80
                packet.write(digit)
            } while (length > 0)
            packet.write(body)
            try {
                synchronized(out) { out.write(packet.toByteArray()); out.flush() }
            } catch (e: IOException) {
                close()
            }
        }
    }

    private fun readLength(input: DataInputStream): Int {
        var value = 0
        var multiplier = 1
        while (true) {
            val digit = input.readUnsignedByte()
            value += (digit and 0x7F) * multiplier
            if (digit and 0x80 == 0) return value
            multiplier *= 128
        }
    }

    private fun readString(input: DataInputStream): String {
        val bytes = ByteArray(input.readUnsignedShort())
        input.readFully(bytes)
        return String(bytes, Charsets.UTF_8)
    }

    companion object {
        private const val CONNECT = 1
        private const val PUBLISH = 3
        private const val SUBSCRIBE = 8
        private const val PINGREQ = 12
        private const val DISCONNECT = 14
        private const val BAD_USER_NAME_OR_PASSWORD: Byte = 4
        private const val OUTBOX = "im/outbox"

        /**
         * Code of the "error" control for a missive without an addressee, or to a user whom the
         * server does not know.
         */
        const val UNKNOWN_TARGET = 404L

        /** Code of the "error" control for a missive to a user who blocked its sender (as the app reads it). */
        const val BLOCKED = 1500001L
    }
}
