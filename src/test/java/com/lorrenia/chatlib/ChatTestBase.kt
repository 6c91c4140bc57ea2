package com.lorrenia.chatlib

import android.content.ComponentName
import android.view.View
import com.lorrenia.config.AppConfig
import com.lorrenia.imsdk.ConnectState
import com.lorrenia.imsdk.IMClient
import com.lorrenia.imsdk.IMService
import com.lorrenia.imsdk.server.IMServerStandIn
import com.lorrenia.quasato.StartRunner
import com.lorrenia.quasato.user.UserManager
import org.junit.After
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The chat tests' setup: the app's server for the class; for each test an IM server stand-in and the
 * app's IM service, a chat helper and IM client bound to nothing at first, and all let go at the end.
 */
abstract class ChatTestBase(protected val imServer: IMServerStandIn = IMServerStandIn()) {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = StartRunner.startServer()

        @AfterClass
        @JvmStatic
        fun stopServer() = StartRunner.stopServer()
    }

    protected val service = Robolectric.buildService(IMService::class.java).create()
    protected val app = RuntimeEnvironment.getApplication()

    @Before
    fun freshChat() {
        // an earlier test's user may have left the chat helper set up for no IM server, its client bound to nothing
        SMSelfChatHelper::class.java.getDeclaredMethod("unregisterListeners").apply { isAccessible = true }.invoke(SMSelfChatHelper.getInstance())
        letGoOfTheService()
    }

    @After
    fun tearDown() {
        StartRunner.settle(500)
        // signing out takes the helper's listeners off the IM client
        UserManager.logout()
        IMClient.disconnect()
        service.destroy()
        // the IM client lets go of the destroyed service (in the app it lives as long as the process)
        letGoOfTheService()
        imServer.close()
        System.clearProperty(AppConfig.IM_SERVER_SETTING)
    }

    private fun letGoOfTheService() = listOf("service", "connection").forEach {
        IMClient.Companion::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
    }

    /**
     * Points the app at the IM server, answers its binds to the IM service and signs the user in to
     * the app; as the sign-in page does, the app hears of the new session (its chat connects the user).
     */
    protected fun signIn(email: String, password: String) {
        System.setProperty(AppConfig.IM_SERVER_SETTING, imServer.uri)
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, IMService::class.java), service.get().onBind(null))
        StartRunner.signIn(email, password)
        UserManager.notifyLoginSuccess()
    }

    /** Waits until the user, not the app's guest (whom the IM server knows too and may have connected first), is connected to the IM server. */
    protected fun waitForConnection(userId: Long) =
        waitFor { imServer.signedIn == listOf(userId) && SMSelfChatHelper.getInstance().getConnectState() == ConnectState.CONNECTED }

    protected fun texts(root: View, text: String) = ArrayList<View>().also { root.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }

    protected fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!what() && System.currentTimeMillis() < end) {
            StartRunner.settle(100)
        }
    }
}
