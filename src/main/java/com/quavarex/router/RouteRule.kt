package com.quavarex.router

import android.app.Activity

/**
 * A single route: the links whose path matches [pattern] open [target], or, for a route given a
 * link ("/host/path?query"), whatever that link opens.
 */
class RouteRule @JvmOverloads constructor(pattern: String, target: Class<out Activity>?, redirect: String? = null) : RouteTable(pattern, target, redirect) {
    constructor(pattern: String, redirect: String) : this(pattern, null, redirect)
}
