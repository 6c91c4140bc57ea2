/*
 * Routes a URL string to a screen. App routes are tried first, then web screens for http links,
 * and some links can be handed to the external browser instead. openUrl checks that the context is
 * active, then delegates to openUrlForResult, which tries the outer-browser case, then AppRouter,
 * then the web activities. Each successful route records a non-empty promotion_id query value in
 * promotionId. normalizeUrl strips the share host prefix before routing.
 */
package com.lorrenia.framework.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.lorrenia.framework.route.AppRouter
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.framework.utils.ext.getQueryParameterOrNull
import com.lorrenia.framework.utils.ext.parseUriOrNull

object UrlRouter {

    /**
     * if we are currently opening any promotion type url, we keep the promotion id in
     * this field.
     *
     * if the current session does not contain any promotion url,
     * it would be null
     */
    var promotionId: String? = null

    fun openUrl(context: Context?, url: String?): Boolean {
        return if (ActivityUtils.isContextActive(context)) {
            openUrlForResult(context!!, url, null)
        } else {
            false
        }
    }

    fun open(context: Context?, url: String?): Boolean = openUrl(context, url)

    fun openUrlForResult(context: Context, url: String?, requestId: Int? = null): Boolean {
        if (url.isNullOrEmpty()) return false
        val uri = url.parseUriOrNull() ?: return false
        if (String.format("true") == uri.getQueryParameterOrNull("outer")) {
            if (url.startsWith("imy://webview?")) {
                val key_url = uri.getQueryParameterOrNull("key_url") ?: ""
                // An empty or missing key_url returns false without trying the app route.
                return if (!TextUtils.isEmpty(key_url)) {
                    openInBrowser(context, key_url)
                } else {
                    false
                }
            }
        }
        return if (openDeepLink(context, url, requestId)) {
            true
        } else if (url.startsWith("http")) {
            val newUri = url.parseUriOrNull() ?: return false
            // new=false picks launchWebActivity, and a missing or other value picks launchWebPage;
            // both count as handled.
            if (String.format("false") == newUri.getQueryParameterOrNull("new")) {
                AppRouter.launchWebActivity(context, url)
            } else {
                AppRouter.launchWebPage(context, url)
            }
            true
        } else {
            false
        }
    }

    fun openDeepLink(context: Context, url: String?, requestId: Int?): Boolean {
        if (url.isNullOrEmpty()) return false
        val result: Boolean = AppRouter.openRoute(context, normalizeUrl(url), requestId, null)
        if (result) {
            savePromotionId(url)
        }
        return result
    }

    fun openUrlWithParams(context: Context, url: String?, requestId: Int? = null, params: Map<String, String>? = null): Boolean {
        if (url.isNullOrEmpty()) return false
        val result: Boolean = AppRouter.openRoute(context, normalizeUrl(url), requestId, params)
        if (result) {
            savePromotionId(url)
        }
        return result
    }

    /**
     * An absent or empty promotion_id keeps the previous value rather than clearing it.
     */
    private fun savePromotionId(url: String) {
        val uri = url.parseUriOrNull()
        val pid = uri.getQueryParameterOrNull("promotion_id")
        if (!pid.isNullOrEmpty()) {
            promotionId = pid
        }
    }

    /**
     * Returns false when parsing throws; otherwise only the scheme decides.
     */
    fun isSupportedUrl(url: String): Boolean {
        val uri = try {
            Uri.parse(url)
        } catch (e: Exception) {
            return false
        }
        return isSupportedScheme(uri)
    }

    /**
     * 判断是否支持 链接的跳转
     */
    fun isSupportedScheme(uri: Uri?): Boolean {
        val scheme = uri?.scheme
        return scheme in listOf("imy", "http", "https", "imissyo")
    }

    fun openInBrowser(context: Context, url: String): Boolean {
        if (TextUtils.isEmpty(url)) return false
        try {
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // A context that is not an Activity has no task to start into, so
            // FLAG_ACTIVITY_NEW_TASK is needed.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        } catch (ex: Exception) {
            ex.printStackTrace()
            return false
        }
        return true
    }

    fun normalizeUrl(url: String): String {
        // An unparseable URL becomes an empty string, and the route methods pass that on to
        // AppRouter.openRoute.
        val uri = url.parseUriOrNull() ?: return ""
        val host = uri.host
        Logger.log("host = $host")
        return if (host.isNullOrEmpty()) {
            url
        } else if (host.contains("share.host.example")) {
            url.replace("share.host.example/", "")
        } else {
            url
        }
    }

}
