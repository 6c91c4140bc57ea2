package com.lorrenia.chatlib.chat

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import android.widget.EditText
import com.google.gson.JsonParser
import com.lorrenia.chatlib.ChatTestBase
import com.lorrenia.chatlib.R
import com.lorrenia.chatlib.SMSelfChatHelper
import com.lorrenia.chatlib.inbox.InboxActivity
import com.lorrenia.chatlib.profile.ChatUserProfileActivity
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.imsdk.ConnectState
import com.lorrenia.imsdk.server.IMServerStandIn
import com.lorrenia.quasato.StartRunner
import com.lorrenia.quasato.activity.RouteJumpActivity
import com.lorrenia.quasato.chatinterfacelib.ChatServiceFacade
import com.lorrenia.quasato.chatinterfacelib.event.MessageEvent
import com.lorrenia.quasato.user.login.LoginPageActivity
import com.lorrenia.quasato.user.model.UserModel
import io.rong.imlib.model.Conversation
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.MqttCallback
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Base64
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The one-to-one chat of the signed-in user (1001) on the IM server stand-in: the inbox's row of the
 * conversation with 1002 opens it with the text that 1002 sent, and a text typed and sent shows in it
 * and reaches 1002's client (also as the start's steps do it: signed in on the login page, which
 * reconnects the chat as the user); a text to a user whom the IM server does not know, or who blocked 1001,
 * or sent after the connection was lost shows as failed; a blank text can't be sent.
 */
@RunWith(RobolectricTestRunner::class)
class ChatActivityTest : ChatTestBase(IMServerStandIn(StartRunner.server())) {

    @After
    fun forgetBlocks() {
        StartRunner.server().data().remove("blocks")
    }

    /** Signs 1001 in to the app and to the IM server, where the server's users (1002) may sign in too. */
    private fun signIn() {
        signIn("mira@example.com", "evening1")
        waitForConnection(1001L)
        assertEquals(ConnectState.CONNECTED, SMSelfChatHelper.getInstance().getConnectState())
    }

    /** 1002's client on the IM server: what it is sent comes into got. */
    private fun otherClient(got: ArrayBlockingQueue<String>): MqttClient {
        val other = MqttClient(imServer.uri, "client-2", MemoryPersistence())
        other.setCallback(object : MqttCallback {
            override fun connectionLost(cause: Throwable?) {}
            override fun messageArrived(topic: String, message: MqttMessage) { got.add(String(message.payload)) }
            override fun deliveryComplete(token: IMqttDeliveryToken?) {}
        })
        other.connect(MqttConnectOptions().apply { userName = "1002"; password = "{}".toCharArray() })
        other.subscribe("im/missive/1002", 1)
        return other
    }

    /** other (1002) sends 1001 text, which 1001's IM client keeps. */
    private fun receive(other: MqttClient, text: String) {
        val received = ArrayBlockingQueue<Any>(4)
        val subscription = RxBus.getDefault().toObservable(MessageEvent::class.java).subscribe { received.add(it) }
        val content = Base64.getEncoder().encodeToString(text.toByteArray())
        other.publish("im/outbox", MqttMessage(("{\"client_msg_id\":1,\"target_id\":1001,\"type\":\"single\"," +
                "\"content_type\":\"text\",\"content\":\"$content\",\"client_time\":1}").toByteArray()))
        waitFor { received.isNotEmpty() }
        subscription.dispose()
    }

    /** Opens the chat page as the app started it, and types text into its input and sends it. */
    private fun showChat(started: Intent): View {
        assertEquals(ChatActivity::class.java.name, started.component?.className)
        return Robolectric.buildActivity(ChatActivity::class.java, started).setup().get().window.decorView
    }

    private fun send(root: View, text: String) {
        root.findViewById<EditText>(R.id.message_edit).setText(text)
        texts(root.findViewById(R.id.send_button), "Send")[0].performClick()
    }

    @Test
    fun aConversationOpensWithItsTextsAndATextSentReachesTheOtherUser() {
        signIn()
        val got = ArrayBlockingQueue<String>(4)
        val other = otherClient(got)
        receive(other, "see you tonight")

        // the inbox's row of the conversation opens its chat
        val inbox = Robolectric.buildActivity(InboxActivity::class.java).setup().get().window.decorView
        waitFor { texts(inbox, "Tomas Reyes").isNotEmpty() }
        (texts(inbox, "Tomas Reyes")[0].parent.parent as View).performClick()
        StartRunner.settle(200)
        // the row's link goes through the app's link page to the route of the chat page
        val link = shadowOf(app).nextStartedActivity
        assertEquals(RouteJumpActivity::class.java.name, link.component?.className)
        Robolectric.buildActivity(RouteJumpActivity::class.java, link).setup()
        StartRunner.settle(200)
        val root = showChat(shadowOf(app).nextStartedActivity)
        waitFor { texts(root, "see you tonight").isNotEmpty() }
        assertTrue(texts(root, "see you tonight").isNotEmpty())

        send(root, "on my way")
        waitFor { texts(root, "on my way").isNotEmpty() }
        assertTrue(texts(root, "on my way").isNotEmpty())
        assertEquals("", root.findViewById<EditText>(R.id.message_edit).text.toString())
        val missive = JsonParser.parseString(got.poll(15, TimeUnit.SECONDS)).asJsonObject
        assertEquals("on my way", String(Base64.getMimeDecoder().decode(missive.get("content").asString)))
        assertEquals(1001L, missive.getAsJsonObject("sender").get("id").asLong)
        other.disconnect()
    }

    @Test
    fun aSignInOnTheLoginPageConnectsTheChatAsTheUserAndItsTextReachesTheIMServer() {
        val im = StartRunner.startIMServer()
        StartRunner.boot(kotlin.io.path.createTempDirectory().toFile())
        listOf("start:" + LoginPageActivity::class.java.name, "tap:rl_login_other", "type:et_phone=5550001001", "tap:btn_next",
                "type:et_password=evening1", "tap:btn_login", "start:" + ChatActivity::class.java.name + "?targetId=1002&chatType=1",
                "type:message_edit=hello").forEach { StartRunner.perform(it) }
        val chat = StartRunner.perform("tap:Send").window.decorView

        waitFor { im.received.isNotEmpty() }
        assertEquals(1001L, im.received[0].getAsJsonObject("sender").get("id").asLong)
        assertEquals(1002L, im.received[0].get("target_id").asLong)
        assertTrue(texts(chat, "hello").isNotEmpty())
    }

    @Test
    fun aTextToAUserTheIMServerDoesNotKnowShowsAsFailed() {
        signIn()
        ChatActivity.openChat(app, null, "999", Conversation.ConversationType.PRIVATE)
        val root = showChat(shadowOf(app).nextStartedActivity)

        send(root, "anyone there?")
        waitFor { root.findViewById<View>(R.id.iv_fail)?.visibility == View.VISIBLE }
        assertTrue(texts(root, "anyone there?").isNotEmpty())
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.iv_fail).visibility)
        assertEquals(app.getString(R.string.chatlib_send_message_error_default), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aTextToAUserWhoBlockedTheSenderIsRefused() {
        signIn()
        // 1002 blocked 1001 on the app's server
        StartRunner.server().data().add("blocks", JsonParser.parseString("[{\"blocker\":\"1002\",\"blocked\":\"1001\"}]"))
        ChatActivity.openChat(app, null, "1002", Conversation.ConversationType.PRIVATE)
        val root = showChat(shadowOf(app).nextStartedActivity)

        send(root, "are you there?")
        waitFor { root.findViewById<View>(R.id.iv_fail)?.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.iv_fail).visibility)
        assertEquals(app.getString(R.string.chatlib_send_message_error_reject_by_block), ShadowToast.getTextOfLatestToast())
        assertTrue(imServer.received.isEmpty())
    }

    @Test
    fun aBlankTextCantBeSent() {
        signIn()
        ChatActivity.openChat(app, null, "1002", Conversation.ConversationType.PRIVATE)
        val root = showChat(shadowOf(app).nextStartedActivity)
        val edit = root.findViewById<EditText>(R.id.message_edit)
        edit.setText("hi")
        assertTrue(texts(root.findViewById(R.id.send_button), "Send").isNotEmpty())
        // a blank text puts the voice button back in the send button's place
        edit.setText("  \n ")
        assertTrue(texts(root.findViewById(R.id.send_button), "Send").isEmpty())
    }

    @Test
    fun aTextSentAfterTheConnectionIsLostShowsAsFailed() {
        signIn()
        ChatActivity.openChat(app, null, "1002", Conversation.ConversationType.PRIVATE)
        val root = showChat(shadowOf(app).nextStartedActivity)

        imServer.close()
        waitFor { SMSelfChatHelper.getInstance().getConnectState() != ConnectState.CONNECTED }
        send(root, "still there?")
        waitFor { root.findViewById<View>(R.id.iv_fail)?.visibility == View.VISIBLE }
        assertTrue(texts(root, "still there?").isNotEmpty())
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.iv_fail).visibility)
        assertEquals(app.getString(R.string.chatlib_send_message_error_default), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theChatsInfoOpensItsUsersProfileWhichSilencesTheUserAndClearsTheChat() {
        signIn()
        val other = otherClient(ArrayBlockingQueue(4))
        receive(other, "see you tonight")
        other.disconnect()
        ChatActivity.openChat(app, null, "1002", Conversation.ConversationType.PRIVATE)
        val chat = showChat(shadowOf(app).nextStartedActivity)
        waitFor { texts(chat, "see you tonight").isNotEmpty() }

        chat.findViewById<View>(R.id.iv_info).performClick()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(ChatUserProfileActivity::class.java.name, started.component?.className)
        val profile = Robolectric.buildActivity(ChatUserProfileActivity::class.java, started).setup().get().window.decorView
        waitFor { texts(profile, "Tomas Reyes").isNotEmpty() }
        assertTrue(texts(profile, "Tomas Reyes").isNotEmpty())

        // muted: the server keeps the user among the signed-in user's silenced chats
        StartRunner.settle(600)
        profile.findViewById<View>(R.id.cb_mute_notification).performClick()
        val me = StartRunner.server().data().getAsJsonArray("users").map { it.asJsonObject }.first { it.get("id").asString == "1001" }
        waitFor { me.has("chat_silent") && me.getAsJsonArray("chat_silent").toString().contains("1002") }
        assertEquals("[\"1002\"]", me.getAsJsonArray("chat_silent").toString())

        // the history cleared: the chat shows the text no more
        profile.findViewById<View>(R.id.tv_clean_history).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { texts(chat, "see you tonight").isEmpty() }
        assertTrue(texts(chat, "see you tonight").isEmpty())
    }

    @Test
    fun aChatThatNeedsARequestSendsItAndOneToAnUnknownUserIsRefused() {
        signIn()
        // a user whose chats the server does not let open (is_chat_enable false): the chat begins with a request
        ChatServiceFacade.launchPrivateChatByUserModel(app, UserModel().apply { userID = "1002"; imUserID = "1002"; stageName = "Tomas Reyes" })
        val root = showChat(shadowOf(app).nextStartedActivity)
        waitFor { texts(root, "Send request").isNotEmpty() }
        texts(root, "Send request")[0].performClick()
        waitFor { texts(root, "Request sent").isNotEmpty() }
        assertTrue(texts(root, "Request sent").isNotEmpty())
        val kept = StartRunner.server().data().getAsJsonArray("chat_requests").map { it.asJsonObject }
        assertEquals(listOf("1001" to "1002"), kept.map { it.get("from").asString to it.get("to").asString })

        // a user whom the server does not know: the request is refused and offered again
        ChatServiceFacade.launchPrivateChatByUserModel(app, UserModel().apply { userID = "999"; imUserID = "999"; stageName = "Nobody" })
        val unknown = showChat(shadowOf(app).nextStartedActivity)
        texts(unknown, "Send request")[0].performClick()
        StartRunner.settle(300)
        waitFor { texts(unknown, "Sending…").isEmpty() }
        assertTrue(texts(unknown, "Send request").isNotEmpty())
        assertEquals(1, StartRunner.server().data().getAsJsonArray("chat_requests").size())
    }
}
