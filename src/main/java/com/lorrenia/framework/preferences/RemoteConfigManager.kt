/*
 * Lazily builds the shared Firebase Remote Config instance on first use, with a minimum fetch
 * interval of 7200 seconds (two hours) and in-app defaults from an XML resource. It exposes flag
 * and string lookups against that instance. fetchConfig first activates values fetched earlier,
 * then fetches and activates new ones, logging the outcome.
 */
package com.lorrenia.framework.preferences

import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.lorrenia.framework.utils.Logger
import com.lorrenia.quasato.framework.R

object RemoteConfigManager {

    private val configLazy = lazy { createConfig() }
    val config: FirebaseRemoteConfig
        get() = configLazy.value

    private fun createConfig(): FirebaseRemoteConfig {
        val config = FirebaseRemoteConfig.getInstance()
        val settings = FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(7200L)
                .build()
        config.apply {
            setConfigSettingsAsync(settings)
            setDefaultsAsync(R.xml.remote_config_defaults)
        }
        return config
    }

    fun fetchConfig() {
        config.activate()
        config.fetchAndActivate().addOnCompleteListener { task: Task<Boolean> ->
            if (task.isSuccessful) {
                Logger.log("fetch remote config success")
            } else {
                Logger.log("fetch remote config failed", task.exception)
            }
        }
    }

    /**
     * Lookups return the active fetched value, or the in-app default when none is active.
     */
    fun getFlag(key: String): Boolean = config.getBoolean(key)

    fun getString(key: String): String = config.getString(key)
}
