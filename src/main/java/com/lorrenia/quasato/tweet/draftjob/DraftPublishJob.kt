/*
 * Publishes a saved draft by queuing the steps it needs and acting on the job's outcome. The init
 * block adds up to four operations in a fixed order: compression when the draft has images or
 * videos, capture composition when the first video has a capture draft, media upload for any image
 * or video draft, and the post itself. Only the upload and post steps forward their progress
 * through updateProgress. One listener then marks the draft finished and removes it on success, or
 * marks it failed on error, and unregisters the job either way.
 */
package com.lorrenia.quasato.tweet.draftjob

import com.quasato.lorrenia.capturefacade.CaptureFacade
import com.lorrenia.framework.network.model.ApiException
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.showLongToast
import com.lorrenia.quasato.event.TweetPostEvent
import com.lorrenia.quasato.general.bean.tweet.TweetBean
import com.lorrenia.quasato.general.publish.JobException
import com.lorrenia.quasato.general.publish.JobManager
import com.lorrenia.quasato.general.publish.job.BaseJob
import com.lorrenia.quasato.general.publish.job.JobListener
import com.lorrenia.quasato.general.publish.operation.Operation
import com.lorrenia.quasato.general.publish.operation.Operation.OperationListener
import com.lorrenia.quasato.tweet.draft.TweetDraft
import com.lorrenia.quasato.tweet.draft.TweetDrafts
import com.lorrenia.quasato.tweet.publish.CaptureComposeTask
import com.lorrenia.quasato.tweet.publish.CompressJob
import com.lorrenia.quasato.tweet.publish.MediaUploadJob
import com.lorrenia.quasato.tweet.publish.PostTweetJob

class DraftPublishJob(val draft: TweetDraft) : BaseJob() {

    init {
        addListener(object : JobListener {
            override fun onSuccess(jobId: Int, result: Any?) {
                // status 3: finished
                TweetDrafts.updateStatus(draft.draftId, 3)
                TweetDrafts.deleteDraft(draft.draftId)
                draft.draftContent?.deleteMedia()
                handleSuccess(jobId, result)
                // The job is unregistered before the finished list is cleared, so no entry for it
                // stays behind after a success.
                JobManager.removeJob(jobId)
                JobManager.clearFinishedJobs()
            }

            override fun onError(jobId: Int, e: Throwable?) {
                // status 2: failed
                TweetDrafts.updateStatus(draft.draftId, 2)
                handleError(jobId, e)
                // On error the id is added to the finished jobs before the job is removed, so a
                // failed job keeps an entry there.
                JobManager.addFinishedJob(jobId)
                JobManager.removeJob(jobId)
            }
        })

        draft.draftContent?.let { content ->
            val type = content.type
            val images = content.images
            val videos = content.videos

            // Compression needs both a matching type and a non-empty list: a "video" draft with an
            // empty videos list gets no compression, yet still gets the upload step below.
            if (type == "image" && images?.isNotEmpty() == true) {
                addOperation(CompressJob(draft).also { it.weight = 0.4f })
            } else if (type == "video" && videos?.isNotEmpty() == true) {
                addOperation(CompressJob(draft).also { it.weight = 0.4f })
            }
        }

        // A null content or null firstVideoId makes the safe-call chain null, which is not true,
        // so the capture step is skipped.
        if (draft.draftContent?.firstVideoId?.let { CaptureFacade.hasCaptureDraft(it) } == true) {
            addOperation(CaptureComposeTask(draft).also { it.weight = 0.2f })
        }

        val type = draft.draftContent?.type
        // Upload depends only on the type, not on whether media is present.
        if (type == "image" || type == "video") {
            addOperation(MediaUploadJob(draft).also {
                it.weight = 0.9f
                it.listener = object : OperationListener {
                    override fun onProgressChanged(op: Operation<*>, progress: Float) {
                        updateProgress()
                    }
                }
            })
        }

        addOperation(PostTweetJob(draft).also {
            it.weight = 0.1f
            it.listener = object : OperationListener {
                override fun onProgressChanged(op: Operation<*>, progress: Float) {
                    updateProgress()
                }
            }
        })
    }

    private fun handleError(jobId: Int, e: Throwable?) {
        if (e is JobException) {
            val orignalEx = e.cause
            when (e.code) {
                1 -> {
                }
                2 -> {
                }
                3 -> {
                }
                // code 4 may carry the server's message
                4 -> {
                    if (orignalEx is ApiException) {
                        orignalEx.resultMsg?.let { showLongToast(it) }
                    }
                }
            }
        }
    }

    private fun handleSuccess(jobId: Int, result: Any?) {
        // A result that is null or not a TweetBean posts no event, though the draft has already
        // been deleted.
        val tweet = result as? TweetBean
        if (tweet != null) {
            // Posted sticky so a subscriber that registers after the job ends still gets the
            // event.
            RxBus.getDefault().postSticky(TweetPostEvent(tweet, draft))
        }
    }

    override fun onJobFinished() {

    }
}
