/*
 * Base for plugin URI handlers. handleUri runs setup once, on the first call, using double-checked
 * locking on the volatile flag. It then hands every URI to the subclass's dispatch.
 */
package com.lorrenia.zeldaplugin.provider

import android.app.Application
import android.net.Uri
import com.lorrenia.framework.App

/**
 * Class to handle uri.
 */
abstract class PluginProvider : UriDispatcher {

    private val application: Application = App.INSTANCE

    @Volatile
    private var initialized = false

    abstract fun initialize()

    abstract fun setup()

	fun handleUri(uri: Uri, vararg params: Any?): Any? {
        if (!initialized) {
            synchronized(this) {
                if (!initialized) {
                    setup()
                    initialized = true
                }
            }
        }
        return dispatch(uri, *params)
    }
}
