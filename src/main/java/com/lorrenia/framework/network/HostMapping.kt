package com.lorrenia.framework.network

import androidx.collection.ArrayMap

class HostMapping {

    /**
     * Each host maps to a list of addresses, filled once per instance during construction.
     */
    private val mHostMap: MutableMap<String, List<String>> by lazy {
        ArrayMap<String, List<String>>()
    }

    init {
        mHostMap["api.appserver.example"] = listOf("203.0.113.10", "203.0.113.11")
    }

    /**
     * The addresses that serve host, or null when the host is not mapped. The setting
     * (system property) "hostmapping.address" stands in for every mapped address, so that tests
     * and local runs reach this machine instead.
     */
    fun lookup(host: String): List<String>? {
        val addresses = mHostMap[host] ?: return null
        val override = System.getProperty(ADDRESS_SETTING)
        return if (override.isNullOrEmpty()) addresses else listOf(override)
    }

    companion object {
        const val ADDRESS_SETTING = "hostmapping.address"
    }
}
