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
}
