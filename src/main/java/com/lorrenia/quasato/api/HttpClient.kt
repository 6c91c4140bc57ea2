package com.lorrenia.quasato.api

/**
 * The app's API client under the name that the Kotlin callers use: the same [QuasatoApiClient].
 */
typealias HttpClient = QuasatoApiClient
