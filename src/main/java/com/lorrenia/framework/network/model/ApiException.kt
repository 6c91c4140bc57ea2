package com.lorrenia.framework.network.model

/**
 * An error that the server answered with: its result code and message.
 */
class ApiException(val resultCode: Int, val resultMsg: String?) : RuntimeException(resultMsg)
