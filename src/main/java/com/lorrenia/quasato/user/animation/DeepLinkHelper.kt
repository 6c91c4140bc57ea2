/*
 * Requests the deep link for this device, sending channel, screen size, density and OS release
 * through ApiServiceHolder; appendFromParam separately tags a URL with from=deeplink.
 */
package com.lorrenia.quasato.user.animation

import android.content.Context
import android.os.Build
import com.lorrenia.framework.utils.DeviceUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.user.model.DeepLink
import com.lorrenia.quasato.user.network.ApiServiceHolder
import io.reactivex.Observable

object DeepLinkHelper {

    fun fetchDeepLink(context: Context): Observable<DeepLink> {
        val channel = getChannel(context)
        val app = getAppVersion()
        val density = ResourceUtils.getDensity()
        val systemVersion = Build.VERSION.RELEASE
        // A density string that is null or non-numeric is sent as null, and the third argument is
        // always null.
        return ApiServiceHolder.api
            .getDeepLink(app, density?.toFloatOrNull(), null, channel, "android", systemVersion)
            .compose(RxCache.passThroughTransformer())
    }

    /**
     * Falls back to the default channel when the device channel is null or blank.
     */
    private fun getChannel(context: Context): String {
        var channel = DeviceUtils.getChannel(context)
        if (channel.isNullOrBlank()) {
            channel = DeviceUtils.getDefaultChannel()
        }
        return channel
    }

    /**
     * Returns the screen size as width*height, for example 1080*2400, which is sent as the first
     * getDeepLink argument.
     */
    private fun getAppVersion(): String {
        return "${ScreenUtils.getScreenWidth()}*${ScreenUtils.getScreenHeight()}"
    }

    /**
     * Null stays null; x?a=1 becomes x?a=1&from=deeplink and x becomes x?from=deeplink.
     */
    fun appendFromParam(url: String?): String? {
        return url?.let {
            val builder = StringBuilder(it)
            if (it.contains("?")) {
                builder.append("&")
            } else {
                builder.append("?")
            }
            builder.append("from=deeplink")
            builder.toString()
        }
    }
}
