package com.lorrenia.zeldaplugin.provider

import android.net.Uri

/**
 * Interface handles uri.
 */
interface UriDispatcher {

    /**
     * Dispatches the uri with the given params, for example: app://demo/path.
     */
    fun dispatch(uri: Uri, vararg params: Any?): Any?
}
