package com.quavarex.plugin.annotation

/**
 * Marks a plug-in's provider (a PluginProvider): the plug-in's factory
 * (com.lorrenia.zeldaplugin.provider.plugins.ZPlugin_<module>) names it to PluginManager.
 */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS)
annotation class ProviderEntry
