/*
 * Declares one service interface with a named implementation and two without a usable one. The
 * tests check that Service2 makes and initializes a registered service only once, and finds
 * nothing for the other two.
 */
package com.lorrenia.zeldaplugin.provider

import com.quavarex.service.api.annotation.InitialTag
import com.quavarex.service.api.annotation.ServiceProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The implementation is named by its full class name, so the string must match Greeter's package
 * and name.
 */
@ServiceProvider(implementation = "com.lorrenia.zeldaplugin.provider.Greeter")
interface GreetingService : Service2 {
    @InitialTag
    fun init()

    fun greet(): String
}

class Greeter : GreetingService {
    /**
     * Counts init calls on this instance; greet reports the count, so the test can see that
     * initialization ran once.
     */
    private var initCount = 0

    override fun init() {
        initCount++
    }

    override fun greet() = "initialized $initCount time(s)"
}

interface UnnamedService : Service2

@ServiceProvider(implementation = "com.lorrenia.zeldaplugin.provider.NoSuchGreeter")
interface MissingService : Service2

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class Service2Test {

    @Test
    fun aRegisteredServiceIsMadeOnceAndInitialized() {
        Service2.register(GreetingService::class.java)
        val service = Service2.get(GreetingService::class.java)!!
        // A second register must neither replace the instance nor run init again.
        Service2.register(GreetingService::class.java)

        assertSame(service, Service2.get(GreetingService::class.java))
        assertEquals("initialized 1 time(s)", service.greet())
    }

    @Test
    fun servicesWithoutAnImplementationAreNotFound() {
        Service2.register(UnnamedService::class.java)
        Service2.register(MissingService::class.java)

        assertNull(Service2.get(UnnamedService::class.java))
        assertNull(Service2.get(MissingService::class.java))
    }
}
