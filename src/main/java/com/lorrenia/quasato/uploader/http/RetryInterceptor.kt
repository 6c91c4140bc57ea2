/*
 * Wraps each OkHttp call in a retry loop where a thrown exception or a non-success status counts
 * as a failed attempt, and each retry first sleeps backoffMillis times the retry count. A response
 * with code 700 or higher ends the loop at once. Once the count exceeds maxRetries, the last
 * response is returned or the last exception rethrown.
 */
package com.lorrenia.quasato.uploader.http

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class RetryInterceptor(private val maxRetries: Int, private val backoffMillis: Long) : Interceptor {
    private val logTag = RetryInterceptor::class.java.simpleName

    override fun intercept(chain: Interceptor.Chain): Response {
        // Counted per request so that earlier failures don't use up later retries
        var retryCount = 0
        val request: Request = chain.request()
        var response: Response? = null
        while (response == null || !response.isSuccessful) {
            try {
                response = chain.proceed(request)
                if (!response.isSuccessful) {
                    if (response.code() >= 700) {
                        break
                    }

                    ++retryCount
                    if (retryCount > maxRetries) {
                        break
                    }

                    // The failed response is closed before the next proceed so its body is
                    // released.
                    response.close()
                    // With maxRetries 4 and backoffMillis 5000 the waits are 5, 10, 15 and 20
                    // seconds, giving at most five attempts.
                    Thread.sleep(backoffMillis * retryCount)
                }
            } catch (e: Exception) {

                ++retryCount
                if (retryCount > maxRetries) {
                    throw e
                }
                Thread.sleep(backoffMillis * retryCount)
            }
        }
        // Non-null here because the loop exits only by break after an assignment, and the catch
        // path either rethrows or loops again.
        return response!!
    }
}
