/*
 * Reposts an existing tweet from a draft as one Operation step, with the same result and progress
 * pattern as posting but with no media and no login check. execute first requires draft content
 * plus non-empty repostId and originRepostId, and fails with code 1 otherwise. It then sends one
 * synchronous repostTweetCall. Success stores the returned TweetBean and sets progress to 1. A
 * rejected request fails with code 4, and any thrown error fails with code 0.
 */
package com.lorrenia.quasato.tweet.publish

import com.lorrenia.framework.network.model.ApiException
import com.lorrenia.framework.network.model.ErrorMessageBean
import com.lorrenia.framework.utils.GsonUtils
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.general.bean.tweet.TweetBean
import com.lorrenia.quasato.general.publish.JobException
import com.lorrenia.quasato.general.publish.operation.Operation
import com.lorrenia.quasato.general.publish.operation.OperationResult
import com.lorrenia.quasato.tweet.draft.TweetDraft
import com.lorrenia.quasato.tweet.model.request.RepostTweetReqBean

/**
 * 转发一条动态的操作
 */
class RepostTweetJob(private val draft: TweetDraft) : Operation<TweetBean>() {

    /**
     * Forwards to execute unchanged.
     */
    @Throws(Exception::class)
    override fun call(): OperationResult<TweetBean> {
        return execute()
    }

    /**
     * Every failing exit sets failed and an error. Code 1 for missing draft
     * content or ids, 4 for a rejected request, 0 for anything thrown.
     */
    override fun execute(): OperationResult<TweetBean> {
        updateProgress(0f)
        val result: OperationResult<TweetBean> = OperationResult()
        val draftComposer = draft.draftContent
        if (draftComposer == null) {
            result.failed = true
            result.error = JobException(1, "draftComposer can not be null")
            return result
        }
        // The ids are checked one at a time with separate messages, so the first missing id is the
        // one reported.
        if (draftComposer.repostId.isNullOrEmpty()) {
            result.failed = true
            result.error = JobException(1, "repostId can not be null")
            return result
        }

        if (draftComposer.originRepostId.isNullOrEmpty()) {
            result.failed = true
            result.error = JobException(1, "originRepostId can not be null")
            return result
        }

        // Text, location, visibility, comment flags and the two ids come from the draft; the final
        // argument is a fixed 2.
        val reqBean = RepostTweetReqBean(
            draftComposer.text,
            draftComposer.lat,
            draftComposer.lng,
            draftComposer.place,
            draftComposer.allowComment,
            draftComposer.isPublic,
            draftComposer.repostId,
            draftComposer.originRepostId,
            draftComposer.isComment,
            2
        )

        try {
            updateProgress(0.2f)
            // Blocks until the response arrives. Non-success statuses go to the else branch, and
            // thrown errors go to the catch.
            val response = QuasaToApplication.getApplicationComponent().api().api().repostTweetCall(reqBean).execute()
            if (response.isSuccessful) {
                result.result = response.body()
                updateProgress(1f)
            } else {
                var exception: ApiException? = null
                response.errorBody()?.let {
                    // If the error body does not decode to an error object, the job still fails
                    // with code 4 but without a cause. A throw while reading or parsing is
                    // reported as code 0.
                    val errorMessageBean = GsonUtils.getInstance().fromJson<ErrorMessageBean>(it.string(), ErrorMessageBean::class.java)
                    if (errorMessageBean?.error != null) {
                        exception = ApiException(errorMessageBean.error!!.code, errorMessageBean.error!!.message)
                    }
                }
                result.failed = true
                result.error = JobException(4, "send request failed", exception)
            }
        } catch (t: Throwable) {
            // Unlike posting, the throwable is not logged here; it is only kept as the cause.
            result.failed = true
            result.error = JobException(0, "unknown", t)
        }
        return result
    }
}
