package com.lorrenia.framework.state.module

import android.net.Uri

/**
 * A part of the app that answers calls made to its module name through the router. The uri's
 * path names the call; params are the call's arguments in order.
 */
interface RouteModule {
    val moduleName: String

    fun route(uri: Uri, vararg params: Any?): Any?

    /**
     * Runs once, when the module is registered.
     */
    fun init()
}
