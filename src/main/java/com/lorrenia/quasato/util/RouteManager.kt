/*
 * Keeps flags for route tables that must open through RouteJumpActivity and opens URLs via
 * IntentChecker, taking that indirect path only for matched, enabled routes.
 */
package com.lorrenia.quasato.util

import android.content.Context
import android.net.Uri
import com.quavarex.router.IntentChecker
import com.quavarex.router.RouteTable
import com.lorrenia.framework.App
import com.lorrenia.quasato.activity.RouteJumpActivity

object RouteManager {

    /**
     * Flags per table, including sub-routes; a route absent here counts as disabled.
     */
    private val enabledRoutes = HashMap<RouteTable, Boolean>()

    fun setRouteEnabled(routeTable: RouteTable, enabled: Boolean) {
        enabledRoutes[routeTable] = enabled
        routeTable.subRoutes()?.let {
            for (route in it) {
                enabledRoutes[route] = enabled
            }
        }

        // Registered with IntentChecker whether enabled is true or false.
        IntentChecker.register(routeTable)
    }

    fun openRoute(context: Context, url: String, requestId: Int?, extras: Map<String, String>?): Boolean {
        val route = IntentChecker.match(url)
        var flag = 0
        val uri = Uri.parse(url)
        if (uri != null) {
            // intent_flag should be numeric; a missing or non-numeric value falls back to 0. A
            // value of 0 means the default flags.
            flag = uri.getQueryParameter("intent_flag")?.toIntOrNull() ?: 0
        }

        // Enabled routes open inside a Runnable run by RouteJumpActivity with the application
        // instance; unmatched or disabled routes open directly with the caller's context.
        if (route?.first?.let { enabledRoutes[it] } == true) {
            RouteJumpActivity.start(context, Runnable {
                if (flag != 0) {
                    IntentChecker.open(App.INSTANCE, url, flag, requestId, extras)
                } else {
                    IntentChecker.open(App.INSTANCE, url, requestCode = requestId, extras = extras)
                }
            })
        } else {
            if (flag != 0) {
                IntentChecker.open(context, url, flag, requestId, extras)
            } else {
                IntentChecker.open(context, url, requestCode = requestId, extras = extras)
            }
        }

        // True whenever the URL matched a route, even a disabled one.
        return route?.first != null
    }
}
