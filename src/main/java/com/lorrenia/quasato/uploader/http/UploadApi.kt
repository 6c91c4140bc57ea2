/*
 * Sends tus-style requests to the upload server. createUpload POSTs the target path, total and
 * chunk sizes and checksum and returns the server's Upload-Id. checkUpload sends an empty PATCH to
 * filesUrl plus that id and requires a 200. Both use one shared client whose RetryInterceptor
 * retries failures, and any unexpected status becomes an UploadException carrying the response
 * body text.
 */
package com.lorrenia.quasato.uploader.http

import android.content.Context
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.lorrenia.quasato.uploader.exception.UploadException
import com.lorrenia.quasato.uploader.util.computeMd5
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.util.concurrent.TimeUnit

class UploadApi(context: Context) {
    private val baseUrl = "https://upload.example"
    /**
     * Public so per-upload URLs can be built as filesUrl plus an upload id.
     */
    val filesUrl = baseUrl + "/files/"
    private val echoUrl = filesUrl + "echo"

    private val logTag = UploadApi::class.java.simpleName

    val client: OkHttpClient

    init {
        // The write timeout is ten times the connect and read timeouts to allow for large request
        // bodies, and retries can add up to 50 seconds of waiting.
        client = OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(600, TimeUnit.SECONDS)
            .addInterceptor(RetryInterceptor(4, 5000)) // 4代表重试次数
            .build()
    }

    fun createUpload(fileSig: String, saveTo: String, uploadLength: Long, chunkLength: Long, md5: String): String? {
        // The Authorization value is the hex MD5 of a fixed prefix plus saveTo, so it differs for
        // each target path.
        val authorization = computeMd5("UPLOAD_SALT_PLACEHOLDER" + saveTo)
        val request = Request.Builder()
            .header("Save-To", saveTo)
            .header("Upload-Length", uploadLength.toString())
            .header("Chunk-Length", chunkLength.toString())
            .header("Tus-Resumable", "1.0.0")
            .header("Checksum", md5)
            .header("Mode", "1")
            .header("Authorization", authorization)
            .header("entity-id", fileSig)
            .url(filesUrl)
            .post(RequestBody.create(null, ""))
            .build()

        val response = FirebasePerfOkHttpClient.execute(client.newCall(request))
        // Only 201 counts as created; the Upload-Id header is read before the response is closed
        // and is null if the server omits it.
        if (response.code() == 201) {
            return response.header("Upload-Id").also { response.close() }
        } else {
            throw UploadException(null, response.code(), response.body()?.string())
        }
    }

    fun checkUpload(fileSig: String, uploadID: String) {
        val request = Request.Builder()
            .header("Tus-Resumable", "1.0.0")
            .header("entity-id", fileSig)
            .url(filesUrl + uploadID)
            .patch(RequestBody.create(null, ""))
            .build()

        val response = FirebasePerfOkHttpClient.execute(client.newCall(request))
        if (response.code() != 200) {
            // The fixed code is passed as the error code, and the real HTTP status is folded into
            // the message text.
            throw UploadException(
                uploadID, 70003,
                "{'code': ${response.code()}, 'message': '${response.body()?.string()}'}"
            )
        }
        response.close()
    }
}
