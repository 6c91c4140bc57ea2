package com.lorrenia.zeldaplugin.provider.plugins

import com.lorrenia.zeldaplugin.provider.IProviderFactory

/**
 * The factory of the KTV plug-in (the provider marked @ProviderEntry in ktvlib), which
 * PluginManager.loadPlugin("ktvlib") finds by this name when the program starts: it answers the
 * "ktvlib" host with ktvlib's KtvProvider. The provider is named, not linked, so that a build
 * without ktvlib leaves the plug-in unloaded (loadPlugin logs the failure) instead of failing.
 */
class ZPlugin_ktvlib : IProviderFactory {
    override val name: String = "ktvlib"

    override val providerClass: Class<out Any>
        get() = Class.forName("com.lorrenia.ktvlib.KtvProvider")
}
