package com.lorrenia.imsdk.listener

/**
 * Hears the IM client's connection: connecting, connected (to serverURI), failed (the reason code),
 * signed out by the server (its farewell code), a token the server refused, and a suspended connection.
 */
interface IMConnectListener {
    fun onConnecting()
    fun onConnected(serverURI: String)
    fun onError(code: Int)
    fun onLogouted(code: Int)
    fun onTokenIncorrect(code: Int)
    fun onSuspended()
}
