/*
 * A thread-safe map from domain to IP. A null IP leaves the previous entry in place, and unknown
 * domains give null.
 */
package com.lorrenia.framework.network

import java.util.concurrent.ConcurrentHashMap

object DnsCache {
    private val ipByDomain = ConcurrentHashMap<String, String>()

    fun putIp(originDomain: String, ip: String?) {
        if (ip != null)
            ipByDomain[originDomain] = ip
    }

    fun getIp(domain: String) = ipByDomain[domain]
}
