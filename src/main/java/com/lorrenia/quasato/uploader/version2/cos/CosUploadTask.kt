/*
 * Uploads one job's file to COS in slices on a worker thread. A single CosXmlService and bucket
 * name are shared by all tasks through the companion and are built on first use from the cached or
 * freshly fetched credential. Progress and success go to the callback; any exception from the
 * upload call, and a credential failure while building the service, end with job state 4 and
 * onFailure instead of leaving execute.
 */
package com.lorrenia.quasato.uploader.version2.cos

import android.content.Context
import com.tencent.cos.xml.CosXmlService
import com.tencent.cos.xml.CosXmlServiceConfig
import com.tencent.cos.xml.listener.CosXmlProgressListener
import com.tencent.cos.xml.transfer.UploadService
import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.qcloud.core.common.QCloudClientException
import com.lorrenia.framework.App
import com.lorrenia.framework.utils.JsonUtils
import com.lorrenia.framework.utils.Logger
import com.lorrenia.quasato.uploader.version2.task.JobRunnable
import com.lorrenia.quasato.uploader.version2.task.UploadTask
import com.lorrenia.quasato.bean.CosCredentialBean
import com.lorrenia.quasato.uploader.version2.exception.NUploadException
import com.lorrenia.quasato.uploader.version2.model.NUploadJob

class CosUploadTask(
        private val job: NUploadJob,
        val callback: UploadTask.ProgressCallback
) : JobRunnable(job, callback) {

    override fun execute() {
        try {
            val context = App.INSTANCE.applicationContext
            val cosService = CosUploadTask.obtainCosService(context, job.id)
            val request = UploadService.ResumeData()
            // Each slice is 1024 * 1024 = 1,048,576.
            request.sliceSize = 1024 * 1024L
            request.bucket = bucketName
            request.cosPath = job.uploadUrl
            request.srcPath = job.path
            // A stored uploadId is passed back so the service can continue that upload.
            request.uploadId = job.uploadId
            val uploadService = UploadService(cosService, request)
            // Only a run without an uploadId registers this listener, saving the id the service
            // reports on the job so a later run can pass it back.
            if (request.uploadId.isNullOrEmpty()) {
                uploadService.setOnUploadInfoListener(object : UploadService.OnUploadInfoListener {
                    override fun onInfo(request: UploadService.ResumeData) {
                        job.uploadId = request.uploadId
                        job.save()
                    }
                })
            }
            uploadService.setProgressListener(object : CosXmlProgressListener {
                override fun onProgress(progress: Long, max: Long) {
                    callback.onProgress(job.id, progress, max)
                }
            })
            try {
                uploadService.upload()
                // onSuccess runs only after upload() returns without throwing.
                callback.onSuccess(job.id)
            } catch (clientException: CosXmlClientException) {
                Logger.error("upload ${job.id} CosXmlClientException", clientException)
                throw NUploadException(job.id, 90000, clientException.message)
            } catch (serviceException: CosXmlServiceException) {
                Logger.error("upload ${job.id} CosXmlServiceException", serviceException)
                throw NUploadException(job.id, 90000, serviceException.message)
            } catch (e: java.lang.Exception) {
                Logger.error("upload ${job.id} Exception", e)
                throw NUploadException(job.id, 90000, e.message)
            }
        } catch (e: NUploadException) {
            // mark the job as failed
            NUploadJob.setJobsState(listOf(job.id), 4)
            callback.onFailure(job.id, e.errorCode(), e.errorMessage())
        }
    }

    /**
     * cos service singleton
     */
    companion object CosServiceHolder {
        private var bucketName: String? = null
        fun setBucket(bucketName: String?) {
            CosServiceHolder.bucketName = bucketName
        }

        var cosService: CosXmlService? = null

        /**
         * Builds the shared service on the first call; later calls return it whatever jobId they
         * pass.
         */
        fun obtainCosService(context: Context, jobId: Long): CosXmlService {
            if (cosService == null) {
                initCosService(context, jobId)
            }
            return cosService!!
        }

        @Synchronized
        private fun initCosService(context: Context, jobId: Long) {
            val credentialJsonStr = CosPreferences.loadCredential()
            // Cached JSON is used whenever it yields a bean; only when it yields none is the
            // server asked, and a failure there becomes code 90000 for this job.
            val credentialBean =JsonUtils.fromJson(credentialJsonStr ?: "", CosCredentialBean::class.java) ?: try {
                CosCredentialProvider.requestCredential()
            } catch (e: QCloudClientException) {
                Logger.debug("requestCosCredential failed!!!")
                throw NUploadException(jobId, 90000, "requestCosCredential failed")
            }
            // The bucket comes from the credential bean, so it is set only when the service is
            // built.
            setBucket(credentialBean.bucket)
            // Plain HTTP, with app id and region taken from the same bean.
            val serviceConfig = CosXmlServiceConfig.Builder().isHttps(false).setAppidAndRegion(credentialBean.appId, credentialBean.region).setDebuggable(false).builder()
            cosService = CosXmlService(context, serviceConfig, CosCredentialProvider(credentialBean.signStartTime))
        }
    }

    override fun getJob(): NUploadJob {
        return job
    }

}
