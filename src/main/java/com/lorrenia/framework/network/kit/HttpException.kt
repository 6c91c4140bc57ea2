package com.lorrenia.framework.network.kit

import okhttp3.Response

/**
 * A request that got an answer other than 2xx; the response (and its body) is kept for the caller
 * to read the server's error from.
 */
class HttpException(val response: Response) : Exception("HTTP ${response.code()} ${response.message()}")
