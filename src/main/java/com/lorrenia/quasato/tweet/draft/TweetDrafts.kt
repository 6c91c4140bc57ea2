package com.lorrenia.quasato.tweet.draft

import com.raizlabs.android.dbflow.d.a_2
import com.raizlabs.android.dbflow.d.b_2
import com.raizlabs.android.dbflow.g.a.r
import com.lorrenia.quasato.general.publish.JobManager
import com.lorrenia.quasato.general.publish.job.BaseJob
import com.lorrenia.quasato.tweet.draftjob.DraftPublishJob
import com.lorrenia.quasato.tweet.draftjob.TweetPublishJob
import com.lorrenia.quasato.uploader.util.CollectionUtils
import com.lorrenia.quasato.user.UserManager

object TweetDrafts {

    // only the drafts of the current user, newest first
    private fun queryDraftsStatusOne(): List<TweetDraft>? {
        // title is compared with the current user id, so it serves as the owner key; status 1
        // picks the drafts behind availableDrafts.
        return b_2.a(r.a(), TweetDraft::class)
                .a(TweetDraft_Table.title.a(UserManager.getCurrentUserId()))
                .a(TweetDraft_Table.status.a(1))
                .a(TweetDraft_Table.createdAt, false)
                .d()
    }

    /**
     * Same query for status 2, the drafts behind availableUploadDrafts.
     */
    private fun queryDraftsStatusTwo(): List<TweetDraft>? {
        return b_2.a(r.a(), TweetDraft::class)
                .a(TweetDraft_Table.title.a(UserManager.getCurrentUserId()))
                .a(TweetDraft_Table.status.a(2))
                .a(TweetDraft_Table.createdAt, false)
                .d()
    }

    /**
     * Null when the query returns null.
     */
    @JvmStatic
    val availableDrafts: MutableList<TweetDraft>? get() {
        return queryDraftsStatusOne()?.filter {
            // Each draft rescans every active job, so the cost grows with drafts times jobs.
            val task = findPublishTask(it.draftId)
            // A draft with no matching job or an unfinished one stays listed; only a finished job
            // hides it.
            task == null || task.isFinished == false
        }?.toMutableList()
    }

    @JvmStatic
    val availableUploadDrafts: MutableList<TweetDraft>? get() {
        return queryDraftsStatusTwo()?.filter {
            val task = findPublishTask(it.draftId)
            task == null || task.isFinished == false
        }?.toMutableList()
    }

    /**
     * Returns the first active draft or tweet publish job whose draft id matches; any other job
     * kind never matches.
     */
    @Synchronized
    private fun findPublishTask(id: Long): BaseJob? {
        return JobManager.getActiveJobs()
                .firstOrNull {
                    when (it) {
                        is DraftPublishJob -> {
                            it.execute().draftId == id
                        }
                        is TweetPublishJob -> {
                            it.execute().draftId == id
                        }
                        else -> false
                    }
                }
    }

    @JvmStatic
    fun findDraftById(id: Long): TweetDraft? {
        val query = b_2.a(r.a(), TweetDraft::class)
        return CollectionUtils.firstOrNull(b_2.a(query, a_2.a(TweetDraft_Table.draftId, id)))
    }

    /**
     * async defaults to true; both branches delete by draftId and differ only in how the statement
     * is run.
     */
    @JvmStatic
    fun deleteDraft(id: Long, async: Boolean = true) {
        if (async)
            r.b(TweetDraft::class.java)
                    .a(TweetDraft_Table.draftId.a(id))
                    .f()
                    .b()
        else
            r.b(TweetDraft::class.java)
                    .a(TweetDraft_Table.draftId.a(id))
                    .j()
    }

    /**
     * Setting 1 or 2 moves a draft between the two lists; any other value leaves it in neither.
     */
    @JvmStatic
    fun updateStatus(id: Long, status: Int) {
        r.a(TweetDraft::class.java)
                .a(TweetDraft_Table.status.a(status))
                .a(TweetDraft_Table.draftId.a(id))
                .j()
    }

}
