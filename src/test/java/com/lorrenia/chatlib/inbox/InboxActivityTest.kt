package com.lorrenia.chatlib.inbox

import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.lorrenia.chatlib.ChatTestBase
import com.lorrenia.chatlib.RongChatManager
import com.lorrenia.chatlib.SMSelfChatHelper
import com.lorrenia.chatlib.cache.ChatInfoCache
import com.lorrenia.chatlib.create.CreateConversationActivity
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.imsdk.ConnectState
import com.lorrenia.quasato.R
import com.lorrenia.quasato.StartRunner
import com.lorrenia.quasato.chatinterfacelib.event.MessageEvent
import com.lorrenia.quasato.message.fragment.NotificationFragment
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Base64
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The chats' inbox of the signed-in user (1001) on the IM server stand-in, with a text that a second
 * client (1002) sent: the message tab's chats row opens it, it lists that conversation by the other
 * user's name from the server, with the text, and the next text as it comes; its create button opens
 * the new-chat page; a conversation's menu pins it and deletes it. With nothing unread there is no
 * latest unread conversation, and a user whose fetch found nobody is fetched again later.
 */
@RunWith(RobolectricTestRunner::class)
class InboxActivityTest : ChatTestBase() {

    /** Signs 1001 in to the IM server and has 1002 send it a text, which the IM client keeps. */
    private fun receiveText(text: String) {
        imServer.addUser("1001", 1001L)
        imServer.addUser("token-2", 1002L)
        signIn("mira@example.com", "evening1")
        val helper = SMSelfChatHelper.getInstance()
        helper.init(app)
        waitFor { helper.getConnectState() == ConnectState.CONNECTED }
        val received = ArrayBlockingQueue<Any>(4)
        val subscription = RxBus.getDefault().toObservable(MessageEvent::class.java).subscribe { received.add(it) }
        send(text)
        waitFor { received.isNotEmpty() }
        subscription.dispose()
        assertEquals(1, received.size)
    }

    /** 1002 sends 1001 a text. */
    private fun send(text: String) {
        val other = MqttClient(imServer.uri, "client-2", MemoryPersistence())
        other.connect(MqttConnectOptions().apply { userName = "token-2"; password = "{}".toCharArray() })
        val content = Base64.getEncoder().encodeToString(text.toByteArray())
        other.publish("im/outbox", MqttMessage(("{\"client_msg_id\":${text.length},\"target_id\":1001,\"type\":\"single\"," +
                "\"content_type\":\"text\",\"content\":\"$content\",\"client_time\":1}").toByteArray()))
        other.disconnect()
    }

    private fun showInbox(intent: Intent = Intent(app, InboxActivity::class.java)): View {
        val root = Robolectric.buildActivity(InboxActivity::class.java, intent).setup().get().window.decorView
        waitFor { texts(root, "Tomas Reyes").isNotEmpty() }
        return root
    }

    /** Long-presses the conversation's row: its menu. */
    private fun menu(root: View): View {
        (texts(root, "Tomas Reyes")[0].parent.parent as View).performLongClick()
        return ShadowDialog.getLatestDialog().window!!.decorView
    }

    @Test
    fun theChatsRowOpensTheInboxWithAReceivedConversation() {
        receiveText("see you tonight")

        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, NotificationFragment.newInstance("main")).commitNow()
        host.findViewById<View>(R.id.tv_notification_chats).performClick()
        StartRunner.settle(200)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(InboxActivity::class.java.name, started.component?.className)

        val root = showInbox(started)
        assertTrue(texts(root, "Tomas Reyes").isNotEmpty())
        assertTrue(texts(root, "see you tonight").isNotEmpty())

        // a text that comes while the inbox shows takes the row's last message
        send("and bring the guitar")
        waitFor { texts(root, "and bring the guitar").isNotEmpty() }
        assertTrue(texts(root, "and bring the guitar").isNotEmpty())
        assertEquals(1, texts(root, "Tomas Reyes").size)

        root.findViewById<View>(R.id.img_create).performClick()
        assertEquals(CreateConversationActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun aConversationIsPinnedThenDeleted() {
        receiveText("one more song")
        val root = showInbox()

        val first = menu(root)
        assertTrue(texts(first, "Unpin").isEmpty())
        texts(first, "Pin")[0].performClick()
        // pinned (the IM client answers on its own thread), the row's menu offers to unpin it
        waitFor { texts(menu(root), "Unpin").isNotEmpty() }
        val second = menu(root)
        assertTrue(texts(second, "Unpin").isNotEmpty())
        texts(second, "Delete")[0].performClick()
        waitFor { texts(root, "Tomas Reyes").isEmpty() }
        assertTrue(texts(root, "Tomas Reyes").isEmpty())

        // the IM client no longer keeps the conversation: a new inbox shows none
        val again = Robolectric.buildActivity(InboxActivity::class.java).setup().get().window.decorView
        StartRunner.settle(1_000)
        assertTrue(texts(again, "Tomas Reyes").isEmpty())
    }

    @Test
    fun withNothingUnreadTheLatestUnreadConversationIsNone() {
        val initialized = RongChatManager::class.java.getDeclaredField("initialized").apply { isAccessible = true }
        initialized.set(null, true)
        try {
            RongChatManager.getInstance().latestUnreadConversation.test().awaitDone(5, TimeUnit.SECONDS)
                    .assertNoErrors().assertNoValues().assertComplete()
        } finally {
            initialized.set(null, false)
        }
    }

    @Test
    fun aUserWhoseFetchFoundNobodyIsFetchedAgainLater() {
        val cache = ChatInfoCache.getInstance().apply { init("1001") }
        val server = StartRunner.server()
        val users = server.data().getAsJsonArray("users")
        val noah = users.first { it.asJsonObject["id"].asString == "1004" }
        users.remove(noah)
        // a miss: its fetch finds nobody
        cache.getUserInfo("1004")
        waitFor { String(server.requestBytes()) == "[1004]" }
        // the server holds its lock until it has answered that fetch
        synchronized(server) { users.add(noah) }
        waitFor { cache.getUserInfo("1004") != null }
        assertEquals("Noah Quinn", cache.getUserInfo("1004")?.name)
    }
}
