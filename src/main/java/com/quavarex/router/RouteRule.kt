package com.quavarex.router

import android.app.Activity

/**
 * A single route: the links whose path matches [pattern] open [target].
 */
class RouteRule(pattern: String, target: Class<out Activity>) : RouteTable(pattern, target)
