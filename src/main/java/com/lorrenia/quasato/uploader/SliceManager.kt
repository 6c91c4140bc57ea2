/*
 * Prepares a chunked upload: it checks the file, hashes it, registers the upload with the server,
 * and replaces the job's stored slice records with fresh ones. All the work runs inside one
 * Observable callable, so nothing happens until it is subscribed, and any thrown UploadException
 * reaches the subscriber through onError. The job is saved with its new length and server upload
 * ID before the slices are built, because slice construction copies those fields.
 */
package com.lorrenia.quasato.uploader

import com.raizlabs.android.dbflow.config.FlowManager
import com.lorrenia.quasato.uploader.exception.UploadException
import com.lorrenia.quasato.uploader.model.SliceJob
import com.lorrenia.quasato.uploader.model.UploadJob
import com.lorrenia.quasato.uploader.http.UploadApi
import com.lorrenia.quasato.uploader.util.ChecksumUtil
import com.lorrenia.quasato.uploader.util.DeleteAllTransaction
import com.lorrenia.quasato.uploader.util.SaveAllTransaction
import io.reactivex.Observable
import java.io.File
import java.util.concurrent.Callable

class SliceManager(val requests: UploadApi) {

    private val tag = SliceManager::class.java.simpleName

    fun prepareSlices(job: UploadJob): Observable<List<SliceJob>> {
        return Observable.fromCallable(Callable {
            //准备文件获取长度和
            val fileLength = ChecksumUtil.getFileLength(job.filePath)
            // Empty or unreadable files stop here with code 60001, before any server call, which
            // also keeps buildSliceJobs from seeing a zero length.
            if (fileLength <= 0) throw UploadException(job.uploadID, 60001, "FileNotFoundException")

            val md5 = ChecksumUtil.getFileMd5(File(job.filePath))
            if (null == md5 || md5.isEmpty()) throw UploadException(job.uploadID, 60002, "File" + job.filePath + " MD5 fail")

            // 分块大小为 300KB
            val uploadId = requests.createUpload(job.fileSig, job.targetPath, fileLength, 307200L, md5)
            job.fileLength = fileLength
            job.uploadID = uploadId
            job.save()

            //生成各块记录
            deleteSlices(job)
            val list = buildSliceJobs(job)
            if (list.isEmpty()) throw UploadException(job.uploadID, 70001, "create slice fail")
            FlowManager.getDatabaseForTable(SliceJob::class.java).executeTransaction(SaveAllTransaction(list))
            return@Callable list
        })
    }

    private fun deleteSlices(job: UploadJob) {
        val byUploadJobID = SliceJob.getByUploadJobID(job.id)
        FlowManager.getDatabaseForTable(SliceJob::class.java).executeTransaction(DeleteAllTransaction(byUploadJobID))
    }

    private fun buildSliceJobs(job: UploadJob): List<SliceJob> {
        // For a 700000-byte file, 700000 / 307200 is about 2.28, which rounds up to 3 slices at
        // offsets 0, 307200 and 614400; the last slice gets 700000 - 614400 = 85600 bytes.
        val sliceNum = Math.ceil(job.fileLength / 307200L.toDouble()).toInt()
        var offset = 0L
        val list = Array<SliceJob>(sliceNum, { i ->
            SliceJob().apply {
                this.uploadJobID = job.id
                this.state = 0
                this.uploadID = job.uploadID
                this.fileSig = job.fileSig
                this.filePath = job.filePath
                this.targetPath = job.targetPath
                this.offsetPosition = offset
                offset += 307200L
                if (offset > job.fileLength) {
                    this.length = job.fileLength - (offset - 307200L)
                } else {
                    this.length = 307200L
                }
            }
        }).asList()
        return list
    }
}
