package com.lorrenia.quasato.general.network

/**
 * The general package's server calls, for Kotlin callers.
 */
object HttpClient {
    val api: AlbumApi
        get() = AlbumApi.ApiHolder.getApi()
}
