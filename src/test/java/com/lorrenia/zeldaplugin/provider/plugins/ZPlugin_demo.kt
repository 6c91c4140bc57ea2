package com.lorrenia.zeldaplugin.provider.plugins

import android.net.Uri
import com.lorrenia.zeldaplugin.provider.IProviderFactory
import com.lorrenia.zeldaplugin.provider.PluginProvider

/**
 * A plugin as PluginManager finds it by name: "demo" answers app://demo/... with the path and
 * what it was handed.
 */
class ZPlugin_demo : IProviderFactory {
    override val name = "demo"
    override val providerClass: Class<out Any> = DemoProvider::class.java
}

class DemoProvider : PluginProvider() {
    override fun initialize() {
        calls.add("initialize")
    }

    override fun setup() {
        calls.add("setup")
    }

    override fun dispatch(uri: Uri, vararg params: Any?): Any? = "${uri.path} ${params.toList()}"

    companion object {
        val calls = mutableListOf<String>()
    }
}
