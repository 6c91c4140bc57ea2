/*
 * Uploads a recording's cover image in the background. start packs the publish parameters into an
 * Intent and starts the service. onHandleIntent copies the extras into fields and, when a cover
 * path is present, posts that file to the server and logs a publish event once the request
 * finishes. IntentService handles intents one after another on a worker thread, so the fields hold
 * only the intent being handled.
 */
package com.lorrenia.quasato.publish.edit

import android.app.IntentService
import android.content.Context
import android.content.Intent
import com.tencent.bugly.crashreport.CrashReport
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.api.HttpClient
import com.lorrenia.quasato.publish.request.PublishTracker
import okhttp3.MediaType
import okhttp3.RequestBody
import java.io.File

class UploadRecordingCoverService : IntentService(TAG) {

    private var recordingId: String? = null
    private var coverPath: String? = null
    private var source: String? = null
    private var songId: String? = null
    private var changeCoverType: Int = 0
    private var isChangeCover: Boolean = false
    private var needAddToMv: Boolean = false

    val mHttpClient: HttpClient by lazy { QuasaToApplication.getApplicationComponent().api() }

    override fun onHandleIntent(intent: Intent?) {
        // A null intent or missing extras give null strings, 0 and false, matching the defaults in
        // start.
        recordingId = intent?.getStringExtra("recordingId")
        coverPath = intent?.getStringExtra("coverPath")
        source = intent?.getStringExtra("source")
        songId = intent?.getStringExtra("songId")
        changeCoverType = intent?.getIntExtra("changeCoverType", 0) ?: 0
        isChangeCover = intent?.getBooleanExtra("isChangeCover", false) ?: false
        needAddToMv = intent?.getBooleanExtra("needAddToMv", false) ?: false

        // Without a cover path, no request is made and no publish event is logged.
        coverPath?.let { uploadCover(it) }
    }

    private fun uploadCover(coverPath: String) {
        val file = File(coverPath)
        val body = RequestBody.create(MediaType.parse("image/*"), file)
        mHttpClient.apiService.uploadRecordingCover(recordingId, if (needAddToMv) 0 else 1, body)
                .subscribe(object : ApiSubscriber<EmptyResponse>() {
                    // Success and both error callbacks take no action of their own. Only onFinish
                    // does any work.
                    override fun onData(t: EmptyResponse) {

                    }

                    override fun onFinish() {
                        PublishTracker.trackPublish(source, recordingId, songId, mode, changeCoverType)
                    }

                    override fun showError(code: Int, errorMessage: String?) {
                    }

                    override fun onNetworkError() {
                    }
                })

    }

    companion object Launcher {
        private val TAG = UploadRecordingCoverService::class.java.simpleName

        /**
         * Takes the same values in the same order as PublishEditContract.View2.publishRecording
         * and stores each under the extra key that onHandleIntent reads.
         */
        fun start(
                context: Context,
                recordingId: String?,
                coverPath: String?,
                source: String?,
                songId: String?,
                changeCoverType: Int,
                isChangeCover: Boolean,
                needAddToMv: Boolean) {
            val intent = Intent(context, UploadRecordingCoverService::class.java)
            intent.putExtra("recordingId", recordingId)
            intent.putExtra("coverPath", coverPath)
            intent.putExtra("source", source)
            intent.putExtra("songId", songId)
            intent.putExtra("changeCoverType", changeCoverType)
            intent.putExtra("isChangeCover", isChangeCover)
            intent.putExtra("needAddToMv", needAddToMv)
            try {
                // startService can throw, for example when the app may not start services from the
                // background. The exception is reported to CrashReport and swallowed, so the
                // caller carries on without an upload.
                context.startService(intent)
            } catch (e: Exception) {
                CrashReport.postCatchedException(e)
            }

        }
    }
}
