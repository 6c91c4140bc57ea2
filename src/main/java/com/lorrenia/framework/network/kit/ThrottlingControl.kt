/*
 * Exposes four throttling settings read from RemoteConfigManager's config: an enable flag, an
 * expired time, and enter and out error counts. Each value is fetched on first access and then
 * kept for the life of the process, so later config changes aren't seen.
 */
package com.lorrenia.framework.network.kit

import com.lorrenia.framework.preferences.RemoteConfigManager

object ThrottlingControl {
    private val enableLazy = lazy {
        RemoteConfigManager.config.getBoolean("throttling_control_enable")
    }

    private val expiredTimeLazy = lazy {
        RemoteConfigManager.config.getLong("throttling_control_expired_time")
    }

    private val enterCountLazy = lazy {
        RemoteConfigManager.config.getLong("throttling_control_enter_error_count")
    }

    private val outCountLazy = lazy {
        RemoteConfigManager.config.getLong("throttling_control_out_error_count")
    }

    val enable: Boolean
        get() = enableLazy.value

    val expired: Long
        get() = expiredTimeLazy.value

    val enterCount: Long
        get() = enterCountLazy.value

    val outCount: Long
        get() = outCountLazy.value
}
