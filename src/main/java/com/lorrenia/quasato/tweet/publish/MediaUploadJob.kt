/*
 * Uploads the media of a draft that has no successful upload yet and stores the resulting upload
 * ids on the draft. execute builds FileInfo entries with collectFileInfos and starts a batch
 * upload through FileUploader. It hands the returned ids to bindUploadIds, which writes them back
 * onto the media in the same order and saves the draft. It then waits on a one-count latch that
 * the batch listener's start or complete callback releases, while progress callbacks report the
 * uploaded fraction. Both helpers apply the same not-yet-uploaded filter, so ids line up with
 * media only while that filter picks the same entries in both calls. With nothing to upload,
 * progress goes straight to 1 and the result stays successful.
 */
package com.lorrenia.quasato.tweet.publish

import com.lorrenia.framework.utils.FileUtils
import com.lorrenia.framework.utils.Logger
import com.lorrenia.quasato.general.publish.JobException
import com.lorrenia.quasato.general.publish.operation.Operation
import com.lorrenia.quasato.general.publish.operation.OperationResult
import com.lorrenia.quasato.tweet.draft.TweetDraft
import com.lorrenia.quasato.uploader.version2.FileUploader
import com.lorrenia.quasato.uploader.version2.task.BatchProgressListener
import com.lorrenia.quasato.uploader.version2.exception.NUploadException
import com.lorrenia.quasato.uploader.version2.model.FileInfo
import java.util.concurrent.CountDownLatch

class MediaUploadJob(private val draft: TweetDraft) : Operation<Any>() {
    override fun execute(): OperationResult<Any> {
        val result = OperationResult<Any>()
        val uploadFiles = collectFileInfos()
        if (uploadFiles.isNotEmpty()) {
            // A single count, so whichever of onBatchStart or onBatchComplete fires first releases
            // the wait.
            val countDownLatch = CountDownLatch(1)
            try {
                val uploadIds = FileUploader.uploadFilesTotal(uploadFiles, object : BatchProgressListener {
                    override fun onBatchStart(uploadIds: List<Long>) {
                        updateProgress(1f)
                        countDownLatch.countDown()
                    }

                    override fun onBatchComplete(uploadIds: List<Long>) {
                        result.failed = true
                        result.error = JobException(3, "Upload jobs failed, ids is $uploadIds")
                        countDownLatch.countDown()
                    }

                    override fun onBatchProgress(uploadIds: List<Long>, progress: Long, total: Long) {
                        // Reports the fraction uploaded, for example 250 of 1000 gives 0.25.
                        this@MediaUploadJob.updateProgress(progress.toFloat() / total.toFloat())
                    }

                })
                // An empty id list means no upload was created. The job fails without binding or
                // waiting.
                if (uploadIds.isEmpty()) {
                    result.failed = true
                    result.error = JobException(3, "Upload jobs create failed!!!")
                } else {
                    // Ids are bound and saved before waiting, so they persist even if the wait is
                    // interrupted.
                    bindUploadIds(uploadIds)
                    try {
                        countDownLatch.await()
                    } catch (e: InterruptedException) {
                        result.failed = true
                        result.error = JobException(3, "Upload jobs failed, ids is $uploadIds", e.cause)
                    }
                }
            } catch (e: NUploadException) {
                // Failure to start the upload is logged and reported with the same error code as
                // the other upload failures.
                Logger.error("Upload Failed", e)
                result.failed = true
                result.error = JobException(3, "Upload jobs create failed!!!")
            }
        } else {
            updateProgress(1f)
        }
        return result
    }

    override fun call() = execute()

    private fun bindUploadIds(list: List<Long>) {
        // Media whose upload already finished is skipped, as in collectFileInfos()
        when (draft.draftContent?.type) {
            "video" -> {
                // The index walks the id list in the order collectFileInfos added entries: each
                // video's file id, then its cover id if it has a cover. For example, ids [a, b, c]
                // for a video with a cover followed by one without give video1=a, cover1=b,
                // video2=c.
                var index = 0
                draft.draftContent?.videos?.filter { it.uploadDbId == null || !FileUploader.isUploadSuccess(it.uploadDbId!!) }?.forEach {
                    val videoDbId = index++
                    it.uploadDbId = list[videoDbId]
                    if (it.coverPath != null) {
                        val coverDbId = index++
                        if (coverDbId < list.size) it.uploadCoverDbId = list[coverDbId]
                    }
                }
            }
            "image" -> {
                var index = 0
                // One id per image, in list order. An id position past the list's end leaves that
                // image unchanged.
                draft.draftContent?.images?.filter { it.uploadDbId == null || !FileUploader.isUploadSuccess(it.uploadDbId!!) }?.forEach {
                    val imageDbId = index++
                    if (imageDbId < list.size) it.uploadDbId = list[imageDbId]
                }
            }
        }
        // Saving keeps the ids, so a later run can skip media that isUploadSuccess reports as
        // done.
        draft.save()
    }

    private fun collectFileInfos(): List<FileInfo> {
        // Each FileInfo carries the existing upload id, which may be null, plus the draft type,
        // the content type and the local path. Missing strings become empty.
        return mutableListOf<FileInfo>().also { target ->
            when (draft.draftContent?.type) {
                "video" -> {
                    draft.draftContent?.videos?.filter { it.uploadDbId == null || !FileUploader.isUploadSuccess(it.uploadDbId!!) }?.forEach {
                        target.add(FileInfo(it.uploadDbId, draft.draftContent?.type ?: "", it.contentType ?: "",
                            it.localFilePath ?: ""))
                        val coverPath = it.coverPath
                        if (coverPath != null)
                            // The cover entry directly follows its video's entry and passes the
                            // cover's file name where video entries pass a content type.
                            target.add(FileInfo(it.uploadCoverDbId, draft.draftContent?.type ?: "",
                                FileUtils.getFileName(coverPath), coverPath))
                    }
                }
                "image" -> {
                    draft.draftContent?.images?.filter { it.uploadDbId == null || !FileUploader.isUploadSuccess(it.uploadDbId!!) }?.forEach {
                        target.add(FileInfo(it.uploadDbId, draft.draftContent?.type ?: "", it.contentType ?: "",
                            it.localFilePath ?: ""))
                    }
                }
            }
        }
    }
}
