package com.lorrenia.quasato.general.network.policy

import android.content.Context
import com.lorrenia.framework.App
import com.lorrenia.framework.network.DnsCache
import com.lorrenia.framework.utils.Logger
import com.lorrenia.quasato.general.network.AlbumApi
import io.reactivex.schedulers.Schedulers

/**
 * The server's connection policy: which address to connect each host through. A refresh fetches
 * it at most once a day (unless forced) and hands each mapping to the DNS cache.
 */
object ConnectionPolicyManager {

    private const val PREFS = "connection_policy"
    private const val KEY_REFRESH_TIME = "last_refresh_time"
    private const val REFRESH_INTERVAL = 24L * 60 * 60 * 1000

    fun refresh(force: Boolean) {
        val prefs = App.INSTANCE.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val now = System.currentTimeMillis()
        if (!force && now - prefs.getLong(KEY_REFRESH_TIME, 0L) < REFRESH_INTERVAL) {
            return
        }
        AlbumApi.getApi().connectionPolicy()
            .subscribeOn(Schedulers.io())
            .subscribe({ policy ->
                policy.forEach { (host, address) -> DnsCache.putIp(host, address) }
                prefs.edit().putLong(KEY_REFRESH_TIME, now).apply()
            }, { Logger.e("connection policy refresh failed", it) })
    }
}
