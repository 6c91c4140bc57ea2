/*
 * Schedules a periodic system job that works through the current user's recordings one at a time,
 * starting each publish and waiting for an upload state callback before moving on. All state lives
 * in this singleton: the pending list, the id in flight, counters and a failure log.
 * startUploadSession registers as listener and loads the list, each final state for the current id
 * calls uploadNext to drop that id and start the next, and finishUpload unregisters once the list
 * is empty. Analytics events mark the start and end of each session.
 */
package com.lorrenia.quasato.publish.upload

import android.annotation.TargetApi
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.os.Build

import com.lorrenia.framework.App
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.ext.isNullOrEmpty
import com.lorrenia.quasato.Recording
import com.lorrenia.quasato.general.manager.RecordingManager
import com.lorrenia.quasato.user.UserManager

object AutoUploadManager : UploadListener {

    /**
     * A value of -1 means nothing is in flight; only callbacks whose id matches this advance the
     * queue.
     */
    private var currentId: Long = -1
    private var pendingRecordings: MutableList<Recording>? = null
    private var uploadedCount = 0
    private var totalCount = 0
    // Collects failed recording ids as a JSON-like object for the end event
    private var log: StringBuilder? = null
    private var taskSession = ""

    /**
     * JobScheduler needs API 21, so older devices get no scheduled auto upload.
     */
    fun scheduleAutoUpload() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scheduleJob()
        }
    }

    @TargetApi(21)
    private fun scheduleJob() {
        val scheduler = App.INSTANCE.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        // Cancelling first makes the new job replace any earlier one with the same id instead of
        // adding a second.
        scheduler.cancel(JOB_ID)
        val componentName = ComponentName(App.INSTANCE.packageName,
                AutoUploadJobService::class.java.name)
        val builder = android.app.job.JobInfo.Builder(JOB_ID, componentName)
        // Runs only on an unmetered network while the device is idle, at most once per 3 * 60 * 60
        // * 1000 = 10,800,000 ms, which is three hours.
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED)
        builder.setRequiresDeviceIdle(true)
        builder.setPeriodic(3 * 60 * 60 * 1000L)

        try {
            val result = scheduler.schedule(builder.build())
            Logger.info("schedule result: $result")
        } catch (e: Exception) {
            Logger.error("start schedule failed", e)
        }
    }

    fun startUploadSession() {
        log = StringBuilder("{")
        logStart()

        // The listener must be added before resetAndLoad, because that call already starts the
        // first upload and its callbacks have to reach this object.
        UploadManager.getInstance().addListener(this)
        resetAndLoad()
        uploadedCount = 0
        // Counts the list as loaded; with four recordings this is 4 for the whole session.
        totalCount = pendingRecordings?.size ?: 0
        taskSession = "${hashCode()}-${System.currentTimeMillis()}"
    }

    private fun resetAndLoad() {
        currentId = -1
        pendingRecordings = loadRecordings()
        uploadNext()
    }

    private fun startRecordingUpload(recording: Recording) {
        Logger.log("start upload id = ${recording.id}")
        BackgroundService.startPublish(App.INSTANCE, recording.id)
    }

    private fun loadRecordings(): MutableList<Recording> {
        return RecordingManager.getInstance().getRecordings(UserManager.getUserId())
    }

    override fun onProgress(itemId: Long, progress: Int) {
    }

    /**
     * A failure records an entry in log and a success increments uploadedCount; both move to the
     * next recording, while other states and other ids are ignored.
     */
    override fun onStateChanged(recordingId: Long, state: UploadState?) {
        if (recordingId == currentId && state != null) {
            when (state) {
                UploadState.STATE_PUBLISH_FAILED -> {
                    Logger.info("current upload failed")
                    log?.append("$currentId : \"upload_fail\",")
                    uploadNext()
                }
                UploadState.STATE_PUBLISH_SUCCESS -> {
                    Logger.info("current upload success")
                    uploadedCount += 1
                    uploadNext()
                }
                UploadState.STATE_SAVE_FAILED -> {
                    Logger.info("current compose failed")
                    log?.append("$currentId : \"compose_fail\",")
                    uploadNext()
                }
                else -> {
                }
            }
        }
    }

    private fun finishUpload() {
        log?.append("}")
        logEnd()

        Logger.log("auto upload finish")
        // After this, currentId is -1, so late callbacks change nothing.
        UploadManager.getInstance().removeListener(this)
        currentId = -1
        pendingRecordings = null
    }

    private fun uploadNext() {
        Logger.log("upload next")
        // With recordings 7 and 9 and currentId -1, nothing is removed and 7 starts; after 7 ends,
        // 7 is removed and 9 starts; after 9 ends, the list is empty and the session finishes.
        pendingRecordings?.removeAll {
            it.id == currentId
        }

        if (pendingRecordings.isNullOrEmpty()) {
            finishUpload()
        } else {
            val first = pendingRecordings!![0]
            currentId = first.id
            Logger.log("next id = $currentId")
            startRecordingUpload(first)
        }
    }

    private fun logStart() {
        EventLogger.getInstance().log("auto_upload", "auto_upload", "start", null, CollectionUtils.mapOf(
                "task_session", taskSession,
                "total", totalCount
        ))
    }

    private fun logEnd() {
        EventLogger.getInstance().log("auto_upload", "auto_upload", "end", null, CollectionUtils.mapOf(
                "task_session", taskSession,
                "total", totalCount,
                "uploaded", uploadedCount,
                "failed", log?.toString()
        ))
    }

    /**
     * A fixed id lets cancel and schedule target the same job each time.
     */
    private const val JOB_ID = 20010
}
