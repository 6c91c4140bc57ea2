package com.lorrenia.zeldaplugin.provider.plugins

import com.lorrenia.zeldaplugin.provider.IProviderFactory

/**
 * The factory of the live plug-in (the provider marked @ProviderEntry in livelib), which
 * PluginManager.loadPlugin("livelib") finds by this name when the program starts: it answers the
 * "livelib" host with livelib's LiveProvider. The provider is named, not linked, so that a build
 * without livelib's rooms leaves the plug-in unloaded (loadPlugin logs the failure).
 */
class ZPlugin_livelib : IProviderFactory {
    override val name: String = "livelib"

    override val providerClass: Class<out Any>
        get() = Class.forName("com.lorrenia.livelib.LiveProvider")
}
