package com.lorrenia.zeldaplugin.provider

import android.net.Uri
import android.util.Log
import androidx.collection.ArrayMap

object PluginManager : UriDispatcher {
    private val plugins = ArrayMap<String, PluginProvider>()

    fun loadPlugin(pluginName: String) {
        try {
            // The factory class name is a fixed prefix plus pluginName; any failure here is logged
            // and the plugin is left unloaded.
            val createClass = Class.forName("com.lorrenia.zeldaplugin.provider.plugins.ZPlugin_${pluginName}")
            val factory = createClass.newInstance() as IProviderFactory
            val provider = factory.providerClass.newInstance() as PluginProvider
            // initialize() is called only the first time a name is loaded; on a reload the new
            // provider replaces the old without it.
            if(plugins.get(factory.name) ==null) {
                provider.initialize()
            }
            plugins.put(factory.name, provider)
        } catch (t: Throwable) {
            Log.e("Zelda","load error",t)
        }
    }

    // app://countries/getBestFive?test=1

    override fun dispatch(uri: Uri, vararg params: Any?):Any? {
        val host = uri.host
        // The uri host selects the plugin; an unknown host returns null.
        return plugins.get(host)?.handleUri(uri,*params)
    }

    fun navigate(moduleName: String, path: String, vararg params: Any?): Any?{
        val uri = Uri.parse("app://" + "${moduleName}/$path".replace("//", "/"))
        return dispatch(uri, *params)
    }

}
