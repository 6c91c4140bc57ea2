/*
 * Proceeds with each request and records its encoded path in a shared history. For successful
 * responses, a non-empty body that parses to an ErrorMessageBean carrying an error code is
 * returned as status 400. Timeouts are rethrown with the URL in the message. The body is buffered,
 * but only a clone is read, so the response body stays readable downstream.
 */
package com.lorrenia.framework.network.interceptor

import com.lorrenia.framework.network.model.ErrorMessageBean
import com.lorrenia.framework.utils.GsonUtils
import com.lorrenia.framework.utils.Logger
import okhttp3.Interceptor
import okhttp3.Response
import java.net.SocketTimeoutException
import java.nio.charset.Charset
import java.nio.charset.UnsupportedCharsetException
import java.util.ArrayDeque

class ErrorResponseInterceptor : Interceptor {

    companion object {
        /**
         * Shared by all instances. recordPath drops the oldest entry once more than 10 are held.
         */
        private val urlPathHistory = ArrayDeque<String>(12)

        fun recordPath(path: String) = synchronized(urlPathHistory) {
            urlPathHistory.add(path)
            if (urlPathHistory.size > 10) {
                urlPathHistory.poll()
            }
        }

        fun getUrlPathHistoryText(): String {
            return synchronized(urlPathHistory) {
                urlPathHistory.toString()
            }
        }
    }

    private var debug = false

    private val charset = Charset.forName("UTF-8")

    override fun intercept(chain: Interceptor.Chain): Response {
        val res = try {
            chain.proceed(chain.request())
        } catch (e: SocketTimeoutException) {
            if (debug) Logger.e("time out", e)
            throw SocketTimeoutException("timeout: ${chain.request()?.url()?.apply { toString() }}")
        }.also {
            // Runs only when proceed returned, so a timeout is rethrown before any path is
            // recorded.
            recordPath(chain.request().url().encodedPath())
        }

        if (!res.isSuccessful) {
            return res
        }

        res.body()?.let { responseBody ->
            val source = responseBody.source()
            source.request(Long.MAX_VALUE) // Buffer the entire body.
            val buffer = source.buffer()

            // 获取编码方式
            var responseCharset = this.charset
            val contentType = responseBody.contentType()
            if (contentType != null) {
                try {
                    responseCharset = contentType.charset(this.charset)
                } catch (e: UnsupportedCharsetException) {
                    // A declared charset that is unsupported returns the response untouched.
                    return res
                }
            }

            if (buffer.size() != 0L) {
                val bodyString = buffer.clone().readString(responseCharset)
                try {
                    //兼容服务器两种ErrorResponseBean
                    val baseRespBean = GsonUtils.getGson().fromJson(bodyString, ErrorMessageBean::class.java)
                    val code = baseRespBean?.error?.code
                    code?.let {
                        // Any non-null error code, whatever its value, turns this 2xx response
                        // into a 400 with the same body.
                        return res.newBuilder().code(400).build()
                    }
                } catch (e: Exception) {
                    if (debug) Logger.e("兼容服务器两种ErrorResponseBean ${res.request()?.url()}", e)
                }
            }
        }

        return res
    }

}
