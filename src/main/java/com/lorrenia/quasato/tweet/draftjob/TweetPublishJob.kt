/*
 * Reposts a draft as one operation and reports the outcome. The init block registers a listener
 * and then a single RepostTweetJob that carries the full weight, so its progress drives the whole
 * job's progress. Success marks the draft finished, deletes it and posts a TweetWithActionEvent;
 * failure marks it failed and toasts a server message for code 4. Unlike the media publish job, it
 * neither deletes draft media nor records finished jobs.
 */
package com.lorrenia.quasato.tweet.draftjob

import com.lorrenia.framework.network.model.ApiException
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.showLongToast
import com.lorrenia.quasato.event.TweetWithActionEvent
import com.lorrenia.quasato.general.bean.tweet.TweetBean
import com.lorrenia.quasato.general.publish.JobException
import com.lorrenia.quasato.general.publish.JobManager
import com.lorrenia.quasato.general.publish.job.BaseJob
import com.lorrenia.quasato.general.publish.job.JobListener
import com.lorrenia.quasato.general.publish.operation.Operation
import com.lorrenia.quasato.general.publish.operation.Operation.OperationListener
import com.lorrenia.quasato.tweet.draft.TweetDraft
import com.lorrenia.quasato.tweet.draft.TweetDrafts
import com.lorrenia.quasato.tweet.publish.RepostTweetJob

class TweetPublishJob(val draft: TweetDraft) : BaseJob() {
    init {
        addListener(object : JobListener {
            override fun onSuccess(jobId: Int, result: Any?) {
                // status 3: finished
                TweetDrafts.updateStatus(draft.draftId, 3)
                TweetDrafts.deleteDraft(draft.draftId)
                handleSuccess(jobId, result)
                // Only removeJob is called here, so nothing is added to or cleared from the
                // finished jobs.
                JobManager.removeJob(jobId)
            }

            override fun onError(jobId: Int, e: Throwable?) {
                // status 2: failed
                TweetDrafts.updateStatus(draft.draftId, 2)
                handleError(jobId, e)
                // The draft is kept with status 2, so a failed repost stays stored.
                JobManager.removeJob(jobId)
            }
        })

        addOperation(RepostTweetJob(draft).also {
            // Weight 1 means this operation alone accounts for the job's progress.
            it.weight = 1f
            it.listener = object : OperationListener {
                override fun onProgressChanged(op: Operation<*>, progress: Float) {
                    updateProgress()
                }
            }
        })
    }

    override fun onJobFinished() {}

    private fun handleError(jobId: Int, e: Throwable?) {
        if (e is JobException) {
            val orignalEx = e.cause
            when (e.code) {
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
        // A null or non-TweetBean result returns early and posts no event.
        val tweet = result as? TweetBean ?: return
        RxBus.getDefault().postSticky(TweetWithActionEvent(tweet, draft))
    }
}
