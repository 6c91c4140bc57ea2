/*
 * Compresses a draft's local images, or its video cover images, with Luban and points the draft at
 * the compressed copies. execute picks source paths by draft type, starts one asynchronous
 * compression per path, and blocks on a latch sized to the path count. A CompressCallback per path
 * counts the latch down when that compression ends. On success it swaps the matching draft entry's
 * path for the output file, and on error it marks the shared result failed. CompressFilter keeps
 * GIF sources from being compressed.
 */
package com.lorrenia.quasato.tweet.publish

import android.os.Environment
import com.lorrenia.framework.utils.ImagePickUtils
import com.lorrenia.quasato.common.CommonUtils
import com.lorrenia.quasato.general.publish.JobException
import com.lorrenia.quasato.general.publish.operation.Operation
import com.lorrenia.quasato.general.publish.operation.OperationResult
import com.lorrenia.quasato.tweet.draft.TweetDraft
import top.zibin.luban.CompressionPredicate
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File
import java.util.concurrent.CountDownLatch

class CompressJob(private val draft: TweetDraft) : Operation<Any>() {
    override fun execute(): OperationResult<Any> {
        val result = OperationResult<Any>()
        val uploadFiles = collectSourcePaths(draft)
        // One count per source path; when there are no paths, or the media list is null, the count
        // is 0 and await returns at once.
        val countDownLatch = CountDownLatch(uploadFiles?.size ?: 0)
        collectSourcePaths(draft)?.forEach { path ->
            val outputDir = CommonUtils.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            Luban.with(CommonUtils.getContext())
                .load(path)
                .ignoreBy(100)
                .setTargetDir(outputDir.path)
                .filter(CompressFilter(path))
                .setCompressListener(CompressCallback(path, this, countDownLatch, result))
                .launch()
        }
        try {
            // Blocks the calling thread until every compression callback has counted down, so the
            // draft's paths are final when the result is returned.
            countDownLatch.await()
        } catch (e: InterruptedException) {
            result.failed = true
            result.error = JobException(6, "Zip jobs failed", e.cause)
        }
        return result
    }

    override fun call() = execute()

    private fun collectSourcePaths(draft: TweetDraft): List<String>? {
        // For videos only the cover images are compressed, not the video files. Entries with a
        // null path are dropped by mapNotNull, and any other type yields nothing to compress.
        return when (draft.draftContent?.type) {
            "video" -> draft.draftContent?.videos?.mapNotNull { it.coverPath }
            "image" -> draft.draftContent?.images?.mapNotNull { it.localFilePath }
            else -> emptyList()
        }
    }

    private class CompressFilter(val path: String) : CompressionPredicate {
        // Decides on the source path given at creation, not on the argument
        override fun apply(filePath: String?): Boolean {
            return !ImagePickUtils.isGifPath(path)
        }

    }

    /**
     * Holds the job to reach its draft, plus the latch and result that every callback of one
     * execute run shares.
     */
    private class CompressCallback(val path: String, val job: CompressJob, val latch: CountDownLatch,
                                   val result: OperationResult<Any>) : OnCompressListener {
        override fun onStart() {

        }

        override fun onSuccess(file: File) {
            // Finds the entry whose path still equals the source path this callback was created
            // for, then replaces that path with the compressed file's path.
            when (job.draft.draftContent?.type) {
                "video" -> {
                    job.draft.draftContent?.videos?.find { it.coverPath == path }?.let {
                        it.coverPath = file.path
                    }
                }
                "image" -> {
                    job.draft.draftContent?.images?.find { it.localFilePath == path }?.let {
                        it.localFilePath = file.path
                    }
                }
            }
            // Counts down only after the path is rewritten, so the waiting thread sees the update.
            latch.countDown()
        }

        /**
         * A single failed compression marks the whole job failed. The other compressions still
         * finish and count down.
         */
        override fun onError(e: Throwable) {
            result.failed = true
            result.error = JobException(6, "Zip jobs create failed!!!", e)
            latch.countDown()
        }

    }
}
