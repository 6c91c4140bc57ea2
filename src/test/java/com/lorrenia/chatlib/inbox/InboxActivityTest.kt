package com.lorrenia.chatlib.inbox

import android.content.ComponentName
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.lorrenia.chatlib.SMSelfChatHelper
import com.lorrenia.config.AppConfig
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.imsdk.ConnectState
import com.lorrenia.imsdk.IMClient
import com.lorrenia.imsdk.IMService
import com.lorrenia.imsdk.server.IMServerStandIn
import com.lorrenia.quasato.R
import com.lorrenia.quasato.StartRunner
import com.lorrenia.quasato.chatinterfacelib.event.MessageEvent
import com.lorrenia.quasato.message.fragment.NotificationFragment
import com.lorrenia.quasato.user.UserManager
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Base64
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The message tab's chats row opens the inbox, which lists the conversation of a text that a
 * second client (1002) sent the signed-in user (1001) on the IM server stand-in, by the other
 * user's name from the server, with the text.
 */
@RunWith(RobolectricTestRunner::class)
class InboxActivityTest {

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

    @Test
    fun theChatsRowOpensTheInboxWithAReceivedConversation() {
        imServer.addUser("1001", 1001L)
        imServer.addUser("token-2", 1002L)
        System.setProperty(AppConfig.IM_SERVER_SETTING, imServer.uri)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, IMService::class.java), service.get().onBind(null))
        StartRunner.signIn("mira@example.com", "evening1")
        val helper = SMSelfChatHelper.getInstance()
        helper.init(app)
        val end = System.currentTimeMillis() + 15_000
        while (helper.getConnectState() != ConnectState.CONNECTED && System.currentTimeMillis() < end) {
            StartRunner.settle(100)
        }
        val received = ArrayBlockingQueue<Any>(4)
        val subscription = RxBus.getDefault().toObservable(MessageEvent::class.java).subscribe { received.add(it) }
        val other = MqttClient(imServer.uri, "client-2", MemoryPersistence())
        other.connect(MqttConnectOptions().apply { userName = "token-2"; password = "{}".toCharArray() })
        val text = Base64.getEncoder().encodeToString("see you tonight".toByteArray())
        other.publish("im/outbox", MqttMessage(("{\"client_msg_id\":7,\"target_id\":1001,\"type\":\"single\"," +
                "\"content_type\":\"text\",\"content\":\"$text\",\"client_time\":1}").toByteArray()))
        while (received.isEmpty() && System.currentTimeMillis() < end + 15_000) {
            StartRunner.settle(100)
        }
        subscription.dispose()
        other.disconnect()
        assertEquals(1, received.size)

        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, NotificationFragment.newInstance("main")).commitNow()
        host.findViewById<View>(R.id.tv_notification_chats).performClick()
        StartRunner.settle(200)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(InboxActivity::class.java.name, started.component?.className)

        val inbox = Robolectric.buildActivity(InboxActivity::class.java, started).setup().get()
        val root = inbox.window.decorView
        val shown = System.currentTimeMillis() + 10_000
        while (texts(root, "Tomas Reyes").isEmpty() && System.currentTimeMillis() < shown) {
            StartRunner.settle(100)
        }
        assertTrue(texts(root, "Tomas Reyes").isNotEmpty())
        assertTrue(texts(root, "see you tonight").isNotEmpty())
    }
}
