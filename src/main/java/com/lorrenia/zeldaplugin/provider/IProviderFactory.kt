package com.lorrenia.zeldaplugin.provider

/**
 * Factory that describes the {@link PluginProvider} of a plugin.
 */
interface IProviderFactory {

    /**
     * Provider name. It used for provider register key.<br>
     * It maps to the host of the uri.
     *
     * For example: users -> app://users.
     */
    val name: String

    /**
     * Provider class, instantiated as a {@link PluginProvider}.
     */
    val providerClass: Class<out Any>
}
