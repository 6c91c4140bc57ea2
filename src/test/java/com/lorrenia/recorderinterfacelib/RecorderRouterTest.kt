/*
 * Checks that RecorderRouter.checkSing puts its question to the module registered under the name
 * "app" and returns that module's answer. A fake module logs the URI path it is routed to and then
 * every argument. The first test therefore sees the "/checkSing" path, followed by the context,
 * the song and the flag, in that order. The second test shows that a null answer becomes false.
 */
package com.lorrenia.recorderinterfacelib

import android.app.Application
import android.net.Uri
import com.lorrenia.framework.loader.router.RegisteredModules
import com.lorrenia.framework.loader.router.RouterManager
import com.lorrenia.framework.state.module.RouteModule
import com.lorrenia.quasato.general.bean.SMMediaBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RecorderRouterTest {

    /** The app's own modules are back for the tests after this one. */
    @get:Rule
    val registeredModules = RegisteredModules()

    private val asked = mutableListOf<Any?>()

    /**
     * Each test builds its own module with a fixed answer. Because its moduleName is "app",
     * RecorderRouter's calls reach it.
     */
    private fun appModule(answer: Any?) = object : RouteModule {
        override val moduleName = "app"

        override fun route(uri: Uri, vararg params: Any?): Any? {
            asked.add(uri.path)
            asked.addAll(params)
            return answer
        }

        override fun init() {}
    }

    @Test
    fun theAppModuleDecidesWhetherASongCanBeSung() {
        RouterManager.register(appModule(true))
        val song = SMMediaBean()
        val context = RuntimeEnvironment.getApplication()

        assertTrue(RecorderRouter.checkSing(context, song, true))
        // The true flag given to checkSing reaches the module unchanged as its last argument,
        // after the context and the song.
        assertEquals(listOf("/checkSing", context, song, true), asked)
    }

    @Test
    fun noAnswerFromTheAppModuleMeansNo() {
        RouterManager.register(appModule(null))

        assertFalse(RecorderRouter.checkSing(RuntimeEnvironment.getApplication(), SMMediaBean(), false))
    }
}
