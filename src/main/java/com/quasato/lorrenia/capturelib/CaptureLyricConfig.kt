/*
 * Shows the capture lyric button only when the preference bridge call returns exactly true; any
 * other value hides it.
 */
package com.quasato.lorrenia.capturelib

import com.lorrenia.framework.module.bridge.PreferenceStore

/**
 * Capture 页面歌词按钮显示配置
 */
object CaptureLyricConfig {

    fun isLyricButtonVisible(): Boolean {
        return PreferenceStore.LogBridge.call("app", "/contentConfig/isCaptureLyricButtonVisible") == true
    }
}
