package com.quavarex.router

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The link router: routes are registered, a link is matched to the first route whose pattern fits
 * its path, and opening it starts the route's page with the link's query parameters (and any
 * extras) as string extras. Intents started this way carry a mark, so that a page can tell a
 * link launch (plain string extras) from an in-app launch (typed extras).
 */
class IntentChecker private constructor() {

    /** Whether [intent] was started by the router. */
    fun isValid(intent: Intent?): Boolean = isRouteIntent(intent)

    companion object {
        /** The mark that the router puts on the intents it starts. */
        const val EXTRA_FROM_ROUTE = "com.quavarex.router.from_route"

        /**
         * The link that an intent was started for (the routed pages read it under this name),
         * unless the link's query names a key_url of its own.
         */
        const val EXTRA_ROUTE_URL = "key_url"

        @JvmStatic
        val instance = IntentChecker()

        private val routes = CopyOnWriteArrayList<RouteTable>()

        /** Adds [table] and its sub-routes; a route registered twice is kept once. */
        @JvmStatic
        fun register(table: RouteTable) {
            routes.addIfAbsent(table)
            table.subRoutes()?.forEach { routes.addIfAbsent(it) }
        }

        /**
         * The route for [url] with the link parsed, or null when the link can't be parsed or no
         * route fits.
         */
        @JvmStatic
        fun match(url: String?): Pair<RouteTable, Uri>? {
            if (url.isNullOrEmpty()) return null
            val uri = try {
                Uri.parse(url)
            } catch (e: Exception) {
                return null
            }
            val path = "/" + (uri.host ?: "") + (uri.path ?: "")
            val route = routes.firstOrNull { it.matches(path) } ?: return null
            return Pair(route, uri)
        }

        /**
         * Starts the page of [url]'s route. flags are added to the intent (a context that is not
         * an activity adds a new task); requestCode starts it for a result from an activity.
         * Returns false when no route fits.
         */
        @JvmStatic
        @JvmOverloads
        fun open(context: Context, url: String, flags: Int = 0, requestCode: Int? = null, extras: Map<String, String>? = null): Boolean {
            val (route, uri) = match(url) ?: return false
            val target = route.target ?: return open(context, "imy:/" + route.redirect, flags, requestCode, extras)
            val intent = Intent(context, target)
            for (name in uri.queryParameterNames) {
                intent.putExtra(name, uri.getQueryParameter(name))
            }
            extras?.forEach { (key, value) -> intent.putExtra(key, value) }
            intent.putExtra(EXTRA_FROM_ROUTE, true)
            if (!intent.hasExtra(EXTRA_ROUTE_URL)) {
                intent.putExtra(EXTRA_ROUTE_URL, url)
            }
            intent.data = uri
            if (flags != 0) {
                intent.addFlags(flags)
            }
            if (context is Activity) {
                if (requestCode != null) {
                    context.startActivityForResult(intent, requestCode)
                } else {
                    context.startActivity(intent)
                }
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
            return true
        }

        /** Whether [intent] was started by the router. */
        @JvmStatic
        fun isRouteIntent(intent: Intent?): Boolean {
            return intent?.getBooleanExtra(EXTRA_FROM_ROUTE, false) == true
        }

        @JvmStatic
        fun isRouterIntent(intent: Intent?): Boolean = isRouteIntent(intent)

        @JvmStatic
        fun check(intent: Intent?): Boolean = isRouteIntent(intent)
    }
}
