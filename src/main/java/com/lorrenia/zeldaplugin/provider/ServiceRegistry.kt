/*
 * Maps a service interface's simple name to its one implementor instance. register replaces any
 * earlier entry, and get returns null for an unknown name.
 */
package com.lorrenia.zeldaplugin.provider

import androidx.collection.ArrayMap

/**
 * Static Visitor registry
 */
object ServiceRegistry {

    private val services = ArrayMap<String, Service2>()

    fun register(clazzName: String, service: Service2) {
        services.put(clazzName, service)
    }

    fun get(clazzName: String): Service2? = services[clazzName]

    @Synchronized
    fun isRegistered(clazzName: String): Boolean {
        return services[clazzName] != null
    }

}
