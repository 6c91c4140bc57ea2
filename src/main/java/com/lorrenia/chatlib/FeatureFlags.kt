/*
 * Holds two fixed boolean switches; only code inside this object can change switchOn.
 */
package com.lorrenia.chatlib

/**
 * 特性开关
 */
object FeatureFlags {
    val switchOff = false

    var switchOn = true
        private set
}
