package com.quavarex.router

import android.app.Activity

/**
 * A route: links whose path (host and path of an "imy://host/path?query" link, as "/host/path")
 * matches [pattern] open [target]. A table may hold sub-routes that are enabled with it.
 */
open class RouteTable @JvmOverloads constructor(val pattern: String, val target: Class<out Activity>?, val redirect: String? = null) {

    private val regex by lazy { Regex(pattern) }

    /** Whether [path] ("/host/path") is this route's. */
    open fun matches(path: String): Boolean = regex.containsMatchIn(path)

    open fun subRoutes(): List<RouteTable>? = null
}
