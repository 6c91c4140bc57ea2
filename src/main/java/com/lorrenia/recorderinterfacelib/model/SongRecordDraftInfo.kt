package com.lorrenia.recorderinterfacelib.model

import com.google.gson.GsonBuilder
import com.google.gson.InstanceCreator
import com.google.gson.JsonSyntaxException
import com.lorrenia.recorderinterfacelib.bean.LogUploadRecordEntity

/**
 * A recording's draft, stored as JSON with the recording: the recording info and its log entity.
 */
class SongRecordDraftInfo {
    var songRecordInfo: SongRecordInfo? = null
    var logUploadRecordEntity: LogUploadRecordEntity? = null

    companion object {
        /**
         * The draft from its JSON; null when there is none or it can't be read. The version of the
         * recording that wrote it doesn't change the form.
         */
        @JvmStatic
        fun fromJsonStr(json: String?, version: String?): SongRecordDraftInfo? {
            if (json.isNullOrEmpty()) {
                return null
            }
            return try {
                // The recording is read into one that makes no folder: the draft's folder is its own.
                GsonBuilder().registerTypeAdapter(SongRecordInfo::class.java, InstanceCreator { SongRecordInfo.forDraft() })
                        .create().fromJson(json, SongRecordDraftInfo::class.java)
            } catch (e: JsonSyntaxException) {
                null
            }
        }
    }
}
