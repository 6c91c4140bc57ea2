/*
 * Uploads a bitmap or a file as a POST body through one shared OkHttpClient. The result is an
 * Observable that emits one EmptyResponse and completes, or fails. Each post builds its body and
 * optional headers inside Observable.create, so nothing is sent until something subscribes. The
 * request builder then goes to sendRequest, which runs the call synchronously through the Firebase
 * Performance wrapper. Non-success responses become HttpException errors, and other exceptions are
 * passed on as they are.
 */
package com.lorrenia.framework.network

import android.graphics.Bitmap
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.lorrenia.framework.App
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.DebugNetworkConfigurer
import com.lorrenia.framework.network.kit.HttpException
import com.lorrenia.framework.utils.BitmapUtils
import com.lorrenia.framework.utils.ScreenUtils2
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

object HttpClient {
    /**
     * Built once in init and shared by every request, so all uploads use the same cache, timeouts
     * and connection pool.
     */
    private val client: OkHttpClient

    init {
        val cacheDir = App.INSTANCE.cacheDir
        val cacheDirectory = File(cacheDir, "ktvhttpcache")
        // 10 * 1024 * 1024 = 10,485,760 bytes, a 10 MiB disk cache kept under ktvhttpcache in the
        // app's cache directory.
        val cache = Cache(cacheDirectory, (10 * 1024 * 1024).toLong())
        val clientBuilder = OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .cache(cache)
        // In debug builds DebugNetworkConfigurer can change the builder before build(), so its
        // changes reach the single shared client.
        if (ScreenUtils2.isDebug()) {
            DebugNetworkConfigurer.configure(clientBuilder)
        }
        client = clientBuilder.build()
    }

    fun postBitmap(url: String, bitmap: Bitmap, mime: String = "application/octet-stream",
        map: Map<String, String>? = null): Observable<EmptyResponse> {
        return Observable.create<EmptyResponse> { emitter ->
            if (bitmap.isRecycled) {
                if (!emitter.isDisposed) {
                    emitter.onError(IllegalStateException("bitmap is recycled"))
                }
            } else {
                // Encoding runs on the subscribing thread, like the blocking request that follows.
                val bytes = BitmapUtils.toByteArray(bitmap)
                val body = RequestBody.create(MediaType.parse(mime), bytes)
                val request = Request.Builder()
                    .url(url)
                    .post(body)
                if (map != null) {
                    // Request.Builder.headers replaces every header set on the builder so far with
                    // the entries of the map.
                    val headers = Headers.of(map)
                    request.headers(headers)
                }

                HttpClient.sendRequest(request, emitter)
            }
        }
    }

    @JvmOverloads
    fun postFile(url: String, file: File, mime: String = "application/octet-stream",
        map: Map<String, String>? = null): Observable<EmptyResponse> {
        // A File body is read when the request is written, not here, so a missing file shows up as
        // an error caught in sendRequest.
        return postBody(url, RequestBody.create(MediaType.parse(mime), file), map);
    }

    @JvmOverloads
    fun postFileFromPath(
        url: String,
        path: String,
        mime: String = "application/octet-stream",
        map: Map<String, String>? = null
    ): Observable<EmptyResponse> {
        val file = File(path)
        return postFile(url, file, mime, map)
    }

    private fun postBody(url: String, body: RequestBody?, map: Map<String, String>?): Observable<EmptyResponse> {
        return Observable.create<EmptyResponse> { emitter ->
            if (body == null) {
                if (!emitter.isDisposed) {
                    emitter.onError(IllegalStateException("body is empty"))
                }
            } else {
                val request = Request.Builder()
                    .url(url)
                    .post(body)

                if (map != null) {
                    val headers = Headers.of(map)
                    request.headers(headers)
                }
                HttpClient.sendRequest(request, emitter)
            }
        }
    }

    /**
     * Blocks the subscribing thread until the response arrives, so subscribe on a background
     * scheduler. Results and errors are dropped once the emitter is disposed, and a successful
     * response's body is never read.
     */
    private fun sendRequest(request: Request.Builder, emitter: ObservableEmitter<EmptyResponse>) {
        try {
            val call = client.newCall(request.build())
            // use closes the response after either branch, which releases the connection.
            FirebasePerfOkHttpClient.execute(call).use { response ->
            if (response.isSuccessful) {
                if (!emitter.isDisposed) {
                    emitter.onNext(EmptyResponse())
                    emitter.onComplete()
                }
            } else {
                if (!emitter.isDisposed) {
                    // The body is copied before the response is closed, so the caller can still
                    // read the server's error from it.
                    emitter.onError(HttpException(response.newBuilder().body(response.peekBody(Long.MAX_VALUE)).build()))
                }
            }
            }
        } catch (e: Exception) {
            // Covers I/O and runtime failures from building and running the call. Once the emitter
            // is disposed, these failures are dropped.
            if (!emitter.isDisposed) {
                emitter.onError(e)
            }
        }
    }
}
