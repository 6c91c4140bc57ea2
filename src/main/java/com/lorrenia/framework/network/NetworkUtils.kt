package com.lorrenia.framework.network

import com.lorrenia.framework.App
import com.lorrenia.framework.utils.NetworkUtil

/**
 * The network state of the application's context.
 */
object NetworkUtils {

    @JvmStatic
    fun isNetworkAvailable(): Boolean = NetworkUtil.isNetworkAvailable(App.INSTANCE)

    @JvmStatic
    fun isNetworkConnected(): Boolean = com.lorrenia.framework.utils.NetworkUtils.isNetworkConnected(App.INSTANCE)

    /**
     * NetworkUtil's code for the kind of connection (its getNetworkTypeCode).
     */
    @JvmStatic
    fun getNetworkQuality(): Int = NetworkUtil.getNetworkTypeCode(App.INSTANCE)
}
