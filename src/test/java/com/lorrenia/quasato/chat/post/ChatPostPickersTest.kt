package com.lorrenia.quasato.chat.post

import android.app.Activity
import android.content.Intent
import android.view.View
import com.lorrenia.chatlib.ChatTestBase
import com.lorrenia.chatlib.chat.ChatActivity
import com.lorrenia.framework.route.AppRouter
import com.lorrenia.imsdk.server.IMServerStandIn
import com.lorrenia.quasato.R
import com.lorrenia.quasato.StartRunner
import com.lorrenia.quasato.chat.post.collab.SendCollabActivity
import io.rong.imlib.model.Conversation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Base64

/**
 * The chat's pickers (the app module's /launchRecordSelector, for the chat of 1001 with 1002): the
 * chat's post button lists the user's own posts from the server, and the chosen one's send hands it
 * to the chat, which sends it to the other user; the collab picker lists the user's collabs and
 * sends the chosen one the same way.
 */
@RunWith(RobolectricTestRunner::class)
class ChatPostPickersTest : ChatTestBase(IMServerStandIn(StartRunner.server())) {

    private fun openChat(): ChatActivity {
        signIn("mira@example.com", "evening1")
        // what the chat sends goes out once 1001 is connected to the IM server
        waitForConnection(1001L)
        ChatActivity.openChat(app, null, "1002", Conversation.ConversationType.PRIVATE)
        return Robolectric.buildActivity(ChatActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    /** The picker that the chat asked for opens; its first row's send hands its choice back to the chat. */
    private fun <T : Activity> pick(chat: ChatActivity, type: Class<T>, shownRow: String) {
        val asked = shadowOf(chat).nextStartedActivityForResult
        assertEquals(type.name, asked.intent.component?.className)
        val picker = Robolectric.buildActivity(type, asked.intent).setup().get()
        val root = picker.window.decorView
        waitFor { texts(root, shownRow).isNotEmpty() }
        assertEquals(1, texts(root, shownRow).size)
        root.findViewById<View>(R.id.btn_send).performClick()
        assertTrue(picker.isFinishing)
        shadowOf(chat).receiveResult(asked.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    /** The song of the recording that the chat sent to 1002. */
    private fun sent(): String {
        waitFor { imServer.received.isNotEmpty() }
        val missive = imServer.received[0]
        assertEquals(1002L, missive.get("target_id").asLong)
        return String(Base64.getMimeDecoder().decode(missive.get("content").asString))
    }

    @Test
    fun thePostButtonListsTheUsersPostsAndTheChosenOneIsSentInTheChat() {
        val chat = openChat()
        chat.findViewById<View>(R.id.post_button).performClick()
        StartRunner.settle(200)
        // Mira's posts, newest first: her Blue Hour post (no text) over her evening take
        pick(chat, SendPostActivity::class.java, "My evening take")
        assertTrue(sent().contains("Blue Hour"))
    }

    @Test
    fun theCollabPickerListsTheUsersCollabsAndTheChosenOneIsSentInTheChat() {
        val chat = openChat()
        // the chat's collab function asks the app module for the user's collabs
        AppRouter.launchRecordSelector(chat, 1111, 2)
        StartRunner.settle(200)
        pick(chat, SendCollabActivity::class.java, "Blue Hour")
        assertTrue(sent().contains("Blue Hour"))
    }
}
