package com.lorrenia.framework.loader.router

import android.net.Uri
import com.lorrenia.framework.state.module.RouteModule
import java.util.concurrent.ConcurrentHashMap

/**
 * Looks up the module registered under a name and hands it a call. A call to a module that is
 * not registered returns null.
 */
object RouterManager {

    private val modules = ConcurrentHashMap<String, RouteModule>()

    /**
     * A later module under the same name replaces the earlier one.
     */
    fun register(module: RouteModule) {
        modules[module.moduleName] = module
        module.init()
    }

    /**
     * The call "/getUserId" to module "user" reaches that module as the uri "router://user/getUserId".
     */
    fun call(module: String, path: String, vararg params: Any?): Any? {
        val target = modules[module] ?: return null
        return target.route(Uri.parse("router://$module$path"), *params)
    }
}
