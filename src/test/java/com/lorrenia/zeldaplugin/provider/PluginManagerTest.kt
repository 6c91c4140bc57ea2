/*
 * Loads plugins by name through PluginManager and checks how navigate answers for a known plugin
 * and an unknown one.
 */
package com.lorrenia.zeldaplugin.provider

import com.lorrenia.framework.App
import com.lorrenia.zeldaplugin.provider.plugins.DemoProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PluginManagerTest {

    @Test
    fun aLoadedPluginAnswersItsRoutesAndIsSetUpOnce() {
        App.INSTANCE = RuntimeEnvironment.getApplication()
        // calls is shared, so it is cleared first to count only this load's setup calls.
        DemoProvider.calls.clear()
        PluginManager.loadPlugin("demo")

        assertEquals("/echo [1, two]", PluginManager.navigate("demo", "/echo", 1, "two"))
        // A route without a leading slash is answered as /again, and no arguments as an empty
        // list.
        assertEquals("/again []", PluginManager.navigate("demo", "again"))
        // Two navigations still leave one initialize and one setup, in that order.
        assertEquals(listOf("initialize", "setup"), DemoProvider.calls)
    }

    @Test
    fun unknownPluginsAnswerNothing() {
        PluginManager.loadPlugin("missing")

        assertNull(PluginManager.navigate("missing", "/echo"))
    }
}
