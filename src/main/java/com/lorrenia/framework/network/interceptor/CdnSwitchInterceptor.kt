/*
 * Rewrites each request's URL host to an IP address from DnsCache before passing it down the
 * OkHttp chain, but only on API level 21 and above. When the cache has no entry, an empty entry,
 * or an entry equal to the host, the request goes on unchanged.
 */
package com.lorrenia.framework.network.interceptor

import android.os.Build
import com.lorrenia.framework.network.DnsCache
import com.lorrenia.framework.utils.Logger
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class CdnSwitchInterceptor : Interceptor {

    companion object {
        private const val TAG = "CdnSwitchInterceptor"

        private val debug = false
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        request = rewriteHost(request)
        return chain.proceed(request)
    }

    private fun rewriteHost(request: Request): Request {
        var newRequest = request
        val host = request.url().host()
        if (isSdkSupported() && host != null) {
            val ip = DnsCache.getIp(host)
            // Rebuilding with an IP equal to the host would give the same URL, so that case is
            // skipped.
            if (!ip.isNullOrEmpty() && ip != host) {
                if (debug) {
                    Logger.d("$TAG: replace host: $host to: $ip")
                }
                newRequest = request.newBuilder()
                        .url(
                                request.url().newBuilder()
                                        .host(ip)
                                        .build()
                        )
                        .build()
            }
        }
        return newRequest
    }

    private fun isSdkSupported(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
    }

}
