package com.lorrenia.framework.settings

import com.lorrenia.framework.preferences.RemoteConfigManager

/**
 * Settings of the app that the server steers through remote config (their defaults are in
 * xml/remote_config_defaults).
 */
object AppSettings {

    /** Which tabs the gift panel shows ("" for the gift tab alone). */
    val giftTabSource: String
        get() = RemoteConfigManager.getString("gift_tab_source")

    /** Whether a full-screen (SVGA) gift is previewed in the gift panel when it is picked. */
    val isSvgaGiftPreviewEnabled: Boolean
        get() = RemoteConfigManager.getFlag("svga_gift_preview_enable")
}
