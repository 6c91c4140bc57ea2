/*
 * Walks one chat request from the inbox through to its acceptance. The test seeds a request from
 * 1002 to 1001 in the server's data and signs 1001 in to the app and the IM server. It then opens
 * the inbox, the requests page and the chat in turn. Robolectric only records a started activity,
 * so each screen is built by hand from the intent that the previous tap started. The test ends by
 * checking that accepting in the chat emptied the server's chat_requests array.
 */
package com.lorrenia.chatlib.request

import android.view.View
import android.widget.TextView
import com.google.gson.JsonObject
import com.lorrenia.chatlib.ChatTestBase
import com.lorrenia.chatlib.SMSelfChatHelper
import com.lorrenia.chatlib.chat.ChatActivity
import com.lorrenia.chatlib.inbox.InboxActivity
import com.lorrenia.imsdk.ConnectState
import com.lorrenia.quasato.StartRunner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A chat request to the signed-in user (1001, from 1002, kept by the server): the inbox's requests row
 * opens the requests' page, whose row opens the chat, where the request is accepted on the server.
 */
@RunWith(RobolectricTestRunner::class)
class ChatRequestActivityTest : ChatTestBase() {

    @Test
    fun aRequestFromTheInboxIsAcceptedInItsChat() {
        // JsonObject.add replaces any existing chat_requests member, so the array holds exactly
        // this one request. That is what makes the final size of 0 mean this request was accepted.
        StartRunner.server().data().add("chat_requests", com.google.gson.JsonArray().apply {
            add(JsonObject().apply {
                addProperty("from", "1002"); addProperty("to", "1001")
                addProperty("message", "shall we sing together?"); addProperty("time", 1765000000000L)
            })
        })
        // The user is registered with the IM server before sign-in, and the wait for CONNECTED
        // below depends on that.
        imServer.addUser("1001", 1001L)
        signIn("mira@example.com", "evening1")
        waitFor { SMSelfChatHelper.getInstance().getConnectState() == ConnectState.CONNECTED }

        val inbox = Robolectric.buildActivity(InboxActivity::class.java).setup().get().window.decorView
        // The requests row appears only once the inbox has loaded the requests, hence the wait.
        waitFor { texts(inbox, "Message requests").isNotEmpty() }
        (texts(inbox, "Message requests")[0].parent.parent as View).performClick()
        // The tap only records the intent; the assert checks it targets the requests page before
        // building that page from it.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(ChatRequestActivity::class.java.name, started.component?.className)

        val requests = Robolectric.buildActivity(ChatRequestActivity::class.java, started).setup().get().window.decorView
        waitFor { texts(requests, "shall we sing together?").isNotEmpty() }
        (texts(requests, "shall we sing together?")[0].parent.parent as View).performClick()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, opened.component?.className)

        val chat = Robolectric.buildActivity(ChatActivity::class.java, opened).setup().get().window.decorView
        // the bar says the request is to accept; its button accepts it
        val accept = { texts(chat, "Accept").filter { (it as TextView).text.toString() == "Accept" } }
        // The filter keeps only views whose whole text is "Accept", so the bar's wording about the
        // request is never tapped by mistake.
        waitFor { accept().isNotEmpty() }
        accept()[0].performClick()
        // The acceptance reaches the server asynchronously, so this polls until the array is empty
        // before asserting it.
        waitFor { StartRunner.server().data().getAsJsonArray("chat_requests").size() == 0 }
        assertEquals(0, StartRunner.server().data().getAsJsonArray("chat_requests").size())
    }
}
