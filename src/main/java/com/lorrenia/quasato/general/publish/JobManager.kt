/*
 * Tracks publish jobs. submit runs a BaseJob on a three-thread pool and records it as active, but
 * only while no job is active, so one job runs at a time. addFinishedJob copies an active job into
 * a finished list. currentJob searches that list for the last failed job id kept in
 * UserPreferences. removeJob takes a job off the active list, and that is what lets the next
 * submit through. The lists are accessed under the object's lock.
 */
package com.lorrenia.quasato.general.publish

import com.lorrenia.quasato.general.publish.job.BaseJob
import com.lorrenia.quasato.user.UserPreferences
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

object JobManager {
    private val executor: ExecutorService
    private val activeJobs = ArrayList<BaseJob>(3)
    private val finishedJobs: MutableList<BaseJob> = ArrayList()

    /**
     * Names threads send_job_pool-thread-1, -2 and so on, and forces each one to be non-daemon
     * with normal priority, whatever the creating thread had.
     */
    private class JobThreadFactory : ThreadFactory {
        private val group: ThreadGroup
        private val threadNumber = AtomicInteger(1)
        private val namePrefix = "send_job_pool-thread-"
        override fun newThread(runnable: Runnable): Thread {
            val t = Thread(group, runnable,
                    namePrefix + threadNumber.andIncrement,
                    0L)
            if (t.isDaemon) {
                t.isDaemon = false
            }
            if (t.priority != Thread.NORM_PRIORITY) {
                t.priority = Thread.NORM_PRIORITY
            }
            return t
        }

        init {
            val s = System.getSecurityManager()
            group = if (s != null) s.threadGroup else Thread.currentThread().threadGroup
        }
    }

    @Synchronized
    fun submit(job: BaseJob): Boolean {
        // isIdle is true only while the active list is empty, so every submit is refused until
        // removeJob clears the running job.
        if (!isIdle) {
            return false
        }
        if (activeJobs.contains(job)) {
            return false
        }
        executor.submit(job)
        activeJobs.add(job)
        return true
    }

    @get:Synchronized
    val isIdle: Boolean
        get() = activeJobs.size < 1

    fun getJob(id: Int): BaseJob? {
        return findJob(id)
    }

    @Synchronized
    fun removeJob(id: Int): Int {
        // Returns 0 when no active job has that id, otherwise the id itself.
        val job = findJob(id) ?: return 0
        activeJobs.remove(job)
        return id
    }

    /**
     * Returns a copy, so callers can iterate it while jobs are added or removed.
     */
    @get:Synchronized
    val getActiveJobs: List<BaseJob>
        get() = ArrayList(activeJobs)

    @Synchronized
    fun findJob(id: Int): BaseJob? {
        for (job in activeJobs) {
            if (job.jobId == id) {
                return job
            }
        }
        return null
    }

    @Synchronized
    fun addFinishedJob(id: Int) {
        // Only a job still in the active list can be recorded, so this must run before removeJob
        // for the same id.
        val job = findJob(id)
        if (job != null && !finishedJobs.contains(job)) {
            finishedJobs.add(job)
        }
    }

    @Synchronized
    fun clearFinishedJobs() {
        if (finishedJobs.isNotEmpty()) {
            finishedJobs.removeAll(finishedJobs.toList())
        }
    }

    //    在 jobs 中根据 id 查出最后一次失败的job
    @get:Synchronized
    val currentJob: BaseJob?
        get() {
            // -1 means no failed job is recorded.
            if (UserPreferences.instance.lastFailedJobId == -1) {
                return null
            }
            if (finishedJobs.isNotEmpty()) {
                for (job in finishedJobs) {
                    if (job.jobId == UserPreferences.instance.lastFailedJobId) {
                        return job
                    }
                }
            }
            return null
        }

    init {
        executor = Executors.newFixedThreadPool(3, JobThreadFactory())
    }
}
