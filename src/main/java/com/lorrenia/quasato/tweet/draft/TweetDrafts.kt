/*
 * Reads and changes TweetDraft rows through DBFlow. The two list properties load the current
 * user's rows for one status value each, newest first. They drop any draft that an active publish
 * job is handling, unless that job reports itself unfinished. The other functions find, delete or
 * restate a single row by draftId, without checking user or status.
 */
package com.lorrenia.quasato.tweet.draft

import com.raizlabs.android.dbflow.kotlinextensions.eq
import com.raizlabs.android.dbflow.kotlinextensions.from
import com.raizlabs.android.dbflow.kotlinextensions.where
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.lorrenia.quasato.general.publish.JobManager
import com.lorrenia.quasato.general.publish.job.BaseJob
import com.lorrenia.quasato.tweet.draftjob.DraftPublishJob
import com.lorrenia.quasato.tweet.draftjob.TweetPublishJob
import com.lorrenia.quasato.uploader.util.querySingleSafe
import com.lorrenia.quasato.user.UserManager

object TweetDrafts {

    // only the drafts of the current user, newest first
    private fun queryDraftsStatusOne(): List<TweetDraft>? {
        // The current user's id is matched against the title column, so rows whose title holds any
        // other value never appear in these lists.
        return (SQLite.select() from TweetDraft::class)
                .where(TweetDraft_Table.title.eq(UserManager.getCurrentUserId()))
                .and(TweetDraft_Table.status.eq(1))
                .orderBy(TweetDraft_Table.createdAt, false)
                .queryList()
    }

    private fun queryDraftsStatusTwo(): List<TweetDraft>? {
        return (SQLite.select() from TweetDraft::class)
                .where(TweetDraft_Table.title.eq(UserManager.getCurrentUserId()))
                .and(TweetDraft_Table.status.eq(2))
                .orderBy(TweetDraft_Table.createdAt, false)
                .queryList()
    }

    /**
     * Re-runs the query and one job lookup per row on every read, and returns a new list each
     * time, or null when the query result is null.
     */
    @JvmStatic
    val availableDrafts: MutableList<TweetDraft>? get() {
        return queryDraftsStatusOne()?.filter {
            val task = findPublishTask(it.draftId)
            // A draft stays listed if no job refers to it, or if its job is still unfinished.
            task == null || task.isUnfinished
        }?.toMutableList()
    }

    @JvmStatic
    val availableUploadDrafts: MutableList<TweetDraft>? get() {
        return queryDraftsStatusTwo()?.filter {
            val task = findPublishTask(it.draftId)
            task == null || task.isUnfinished
        }?.toMutableList()
    }

    /**
     * Synchronized on the TweetDrafts object, so concurrent lookups scan the active job list one
     * at a time.
     */
    @Synchronized
    private fun findPublishTask(id: Long): BaseJob? {
        return JobManager.getActiveJobs
                .firstOrNull {
                    // Only DraftPublishJob and TweetPublishJob are matched, by their draft's id.
                    // The first matching job wins and every other job type is ignored.
                    when (it) {
                        is DraftPublishJob -> {
                            it.draft.draftId == id
                        }
                        is TweetPublishJob -> {
                            it.draft.draftId == id
                        }
                        else -> false
                    }
                }
    }

    @JvmStatic
    fun findDraftById(id: Long): TweetDraft? {
        val query = SQLite.select() from TweetDraft::class
        // Selects by primary key alone, so it finds the draft whatever its status or owner.
        return (query where (TweetDraft_Table.draftId eq id)).querySingleSafe()
    }

    /**
     * With async true, the call returns before the row is gone; pass false when later code relies
     * on the deletion. The capture drafts referenced by its content are not deleted here.
     */
    @JvmStatic
    fun deleteDraft(id: Long, async: Boolean = true) {
        if (async)
            SQLite.delete(TweetDraft::class.java)
                    .where(TweetDraft_Table.draftId.eq(id))
                    .async()
                    .execute()
        else
            SQLite.delete(TweetDraft::class.java)
                    .where(TweetDraft_Table.draftId.eq(id))
                    .execute()
    }

    @JvmStatic
    fun updateStatus(id: Long, status: Int) {
        // Runs on the calling thread; an id with no row changes nothing.
        SQLite.update(TweetDraft::class.java)
                .set(TweetDraft_Table.status.eq(status))
                .where(TweetDraft_Table.draftId.eq(id))
                .execute()
    }

}
