package com.lorrenia.quasato.task.view

/**
 * Where the daily tasks page's point icons are: the base address that the server's task info gives (base_url), each
 * icon's address being it, "/" and the icon's name.
 */
object TaskIconUrls {

    private var iconBaseUrl: String? = null

    @JvmStatic
    fun getIconBaseUrl(): String = iconBaseUrl ?: ""

    @JvmStatic
    fun setIconBaseUrl(url: String?) {
        iconBaseUrl = url
    }
}
