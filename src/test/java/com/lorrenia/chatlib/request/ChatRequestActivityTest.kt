package com.lorrenia.chatlib.request

import android.content.ComponentName
import android.view.View
import android.widget.TextView
import com.google.gson.JsonObject
import com.lorrenia.chatlib.SMSelfChatHelper
import com.lorrenia.chatlib.chat.ChatActivity
import com.lorrenia.chatlib.inbox.InboxActivity
import com.lorrenia.config.AppConfig
import com.lorrenia.imsdk.ConnectState
import com.lorrenia.imsdk.IMClient
import com.lorrenia.imsdk.IMService
import com.lorrenia.imsdk.server.IMServerStandIn
import com.lorrenia.quasato.StartRunner
import com.lorrenia.quasato.user.UserManager
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A chat request to the signed-in user (1001, from 1002, kept by the server): the inbox's requests row
 * opens the requests' page, whose row opens the chat, where the request is accepted on the server.
 */
@RunWith(RobolectricTestRunner::class)
class ChatRequestActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = StartRunner.startServer()

        @AfterClass
        @JvmStatic
        fun stopServer() = StartRunner.stopServer()
    }

    private val imServer = IMServerStandIn()
    private val service = Robolectric.buildService(IMService::class.java).create()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun freshChat() {
        // an earlier test's user may have left the chat helper set up for no IM server, its client bound to nothing
        SMSelfChatHelper::class.java.getDeclaredMethod("unregisterListeners").apply { isAccessible = true }.invoke(SMSelfChatHelper.getInstance())
        listOf("service", "connection").forEach {
            IMClient.Companion::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
        }
    }

    @After
    fun tearDown() {
        StartRunner.settle(500)
        UserManager.logout()
        IMClient.disconnect()
        service.destroy()
        listOf("service", "connection").forEach {
            IMClient.Companion::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
        }
        imServer.close()
        System.clearProperty(AppConfig.IM_SERVER_SETTING)
    }

    private fun texts(root: View, text: String) = ArrayList<View>().also { root.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }

    private fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!what() && System.currentTimeMillis() < end) {
            StartRunner.settle(100)
        }
    }

    @Test
    fun aRequestFromTheInboxIsAcceptedInItsChat() {
        StartRunner.server().data().add("chat_requests", com.google.gson.JsonArray().apply {
            add(JsonObject().apply {
                addProperty("from", "1002"); addProperty("to", "1001")
                addProperty("message", "shall we sing together?"); addProperty("time", 1765000000000L)
            })
        })
        imServer.addUser("1001", 1001L)
        System.setProperty(AppConfig.IM_SERVER_SETTING, imServer.uri)
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, IMService::class.java), service.get().onBind(null))
        StartRunner.signIn("mira@example.com", "evening1")
        UserManager.notifyLoginSuccess()
        waitFor { SMSelfChatHelper.getInstance().getConnectState() == ConnectState.CONNECTED }

        val inbox = Robolectric.buildActivity(InboxActivity::class.java).setup().get().window.decorView
        waitFor { texts(inbox, "Message requests").isNotEmpty() }
        (texts(inbox, "Message requests")[0].parent.parent as View).performClick()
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
        waitFor { accept().isNotEmpty() }
        accept()[0].performClick()
        waitFor { StartRunner.server().data().getAsJsonArray("chat_requests").size() == 0 }
        assertEquals(0, StartRunner.server().data().getAsJsonArray("chat_requests").size())
    }
}
