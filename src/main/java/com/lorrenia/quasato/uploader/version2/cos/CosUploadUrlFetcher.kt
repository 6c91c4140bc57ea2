/*
 * Fills in missing COS upload paths for a batch of jobs with one server call. When notified of a
 * batch it loads each job, collects those with no uploadUrl along with a MIME type for each, asks
 * the server for that many URLs, and saves them onto the jobs in the same order. Job creation is
 * inherited from UploadJobCreator.
 */
package com.lorrenia.quasato.uploader.version2.cos

import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.MimeUtils
import com.lorrenia.quasato.uploader.version2.core.UploadJobCreator
import com.lorrenia.quasato.uploader.version2.cos.model.CosGetUploadUrlsRequest
import com.lorrenia.quasato.uploader.version2.cos.model.CosUploadUrls
import com.lorrenia.quasato.uploader.version2.cos.network.ApiClient
import com.lorrenia.quasato.uploader.version2.exception.NUploadException
import com.lorrenia.quasato.uploader.version2.model.NUploadJob
import java.io.IOException

object CosUploadUrlFetcher: UploadJobCreator() {

    @Throws(IOException::class)
    override fun onBatchUpdate(ids: List<Long>) {
        requestUploadUrls(ids)
    }

    @Throws(IOException::class)
    private fun requestUploadUrls(uploadIds: List<Long>) {
        val jobList = mutableListOf<NUploadJob>()
        val extList = mutableListOf<String>()
        var ready = true
        var businessType = ""
        uploadIds.forEach {
            // A missing job aborts the batch with code 70002 before any request is made.
            val job = NUploadJob.getUploadJobByID(it)
                    ?: throw NUploadException(it, 70002, "Can't find job when prepare")

            if (job.uploadUrl.isNullOrEmpty()) {
                ready = false
                // Each job needing a URL overwrites businessType, so the request carries the last
                // such job's type for the whole batch.
                businessType = job.businessType ?: ""
                jobList.add(job)
                // A job's own contentType wins; otherwise the type is derived from its file path.
                extList.add(if (job.contentType.isNullOrEmpty()) {
                    MimeUtils.getMimeType(job.path)
                } else job.contentType!!)
            }
        }
        // Nothing is requested when every job already has a URL, which includes an empty id list.
        if (ready) return

        val uploadUrlsResponse = try {
            ApiClient.instance.getCosUploadUrls(CosGetUploadUrlsRequest(extList, businessType)).execute()
        } catch (ex: Throwable) {
            throw NUploadException(-1, 70002, "getUploadUrls failed : ${ex.message}")
        }

        if (uploadUrlsResponse == null) {
            Logger.debug("getUploadUrls()--->>response is null")
            throw NUploadException(-1, 70002, "getUploadUrls from net response is null")
        }

        if (uploadUrlsResponse.isSuccessful) {
            val uploadUrlsResponseBody: CosUploadUrls =
                    uploadUrlsResponse.body()
                            ?: throw NUploadException(-1, 70002, "getUploadUrls failed : response body is null")
            val uploadUrls = uploadUrlsResponseBody.urls
                    ?: throw NUploadException(-1, 70002, "getUploadUrls failed : response body is null")
            // URLs pair with jobs by position, so a count mismatch aborts before any job changes;
            // e.g. three jobs and two URLs throw.
            if (uploadUrls.size != jobList.size)
                throw NUploadException(-1, 70002, "getUploadUrls failed : response urls size error")
            jobList.forEachIndexed { index, nUploadJob ->
                nUploadJob.uploadUrl = uploadUrls[index]
                nUploadJob.save()
            }
        } else {
            val errorCode = uploadUrlsResponse.code()
            val errorMsg = uploadUrlsResponse.errorBody()?.string()

            Logger.debug("getUploadUrls()--->>errorCode = $errorCode, errorMsg = $errorMsg")
            throw NUploadException(-1, 70002, "getUploadUrls failed :$errorCode<-->$errorMsg")
        }
    }

}
