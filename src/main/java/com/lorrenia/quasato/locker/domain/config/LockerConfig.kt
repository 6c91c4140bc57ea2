package com.lorrenia.quasato.locker.domain.config

/**
 * Whether the lock screen is turned on.
 */
interface LockerConfig {
    var isEnabled: Boolean
}
