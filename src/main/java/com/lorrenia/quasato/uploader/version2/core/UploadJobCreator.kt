/*
 * Turns file descriptions into saved upload jobs and returns their database ids in input order;
 * subclasses also act as batch URL listeners.
 */
package com.lorrenia.quasato.uploader.version2.core

import com.lorrenia.quasato.uploader.version2.task.BatchUrlListener
import com.lorrenia.quasato.uploader.version2.exception.NUploadException
import com.lorrenia.quasato.uploader.version2.model.FileInfo
import com.lorrenia.quasato.uploader.version2.model.NUploadJob

abstract class UploadJobCreator : BatchUrlListener {

    open fun createJobs(fileInfos: List<FileInfo>): List<Long> {
        val jobIds = arrayListOf<Long>()
        fileInfos.forEach {
            // A FileInfo without an id builds a new job from its fields; one with an id reuses the
            // stored job, and a missing row aborts the whole call with code 70001.
            val job: NUploadJob = if (it.id == null) {
                NUploadJob().apply {
                    businessType = it.businessType
                    path = it.path
                    uploadType = it.uploadType
                    contentType = it.contentType
                }
            } else NUploadJob.getUploadJobByID(it.id!!) ?: throw NUploadException(it.id, 70001, "${it.id}'s job not exist")
            // Jobs saved before a failure stay saved, while the ids gathered so far are lost with
            // the throw.
            if (job.save()) {
                jobIds.add(job.id)
            } else {
                throw NUploadException(-1, 70001, "Create Upload Job and save to db failed")
            }
        }
        return jobIds
    }
}
