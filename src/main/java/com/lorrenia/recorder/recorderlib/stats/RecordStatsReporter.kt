package com.lorrenia.recorder.recorderlib.stats

import com.lorrenia.framework.log.EventLogger

/**
 * The record page's statistics events, sent through the event log under the page "recording".
 */
object RecordStatsReporter {

    /** The name of the click that picks the part to sing in a duet. */
    const val SELECT_PLAYER = "select_player"

    private const val PAGE = "recording"

    /**
     * The score of a finished take.
     */
    @JvmStatic
    fun reportScore(songId: String?, mediaType: String?, score: Int, grade: String?, sentenceCount: Int,
                    lyricSentences: Int, averagedScore: Int, hasNotes: Boolean) {
        EventLogger.getInstance().logEvent(PAGE, "score", null, mapOf(
                "song_id" to songId,
                "media_type" to mediaType,
                "score" to score,
                "grade" to grade,
                "sentence_count" to sentenceCount,
                "lyric_sentences" to lyricSentences,
                "average_score" to averagedScore,
                "has_notes" to hasNotes))
    }

    /**
     * A plain log line about the page (say, a full storage).
     */
    @JvmStatic
    fun reportLog(page: String?, extras: String) {
        EventLogger.getInstance().logEvent(page ?: PAGE, "log", null, mapOf("extras" to extras))
    }

    /**
     * A save or a publish of the edit page (action "save"/"publish"): the values that the page
     * reports, in the order it gives them.
     */
    @JvmStatic
    fun report(page: String, action: String, vararg values: Any?) {
        EventLogger.getInstance().logEvent(page, action, null,
                values.withIndex().associate { "value_${it.index}" to it.value })
    }

    @JvmStatic
    fun reportRecordStart(page: String, name: String, source: String?, pageType: String?, songId: String?,
                          recordMode: Int, rInfo: Any?, mediaType: String?, isNewRecord: Boolean,
                          plugHeadphone: Boolean, captureSource: String?, guideVolume: Any?) {
        EventLogger.getInstance().logEvent(page, name, source, mapOf(
                "page_type" to pageType,
                "song_id" to songId,
                "record_mode" to recordMode,
                "r_info" to rInfo,
                "media_type" to mediaType,
                "new_record" to isNewRecord,
                "headphone" to plugHeadphone,
                "capture_source" to captureSource,
                "guide_volume" to guideVolume))
    }

    @JvmStatic
    fun reportRecordFinish(page: String, name: String, source: String?, pageType: String?, songId: String?,
                           recordMode: Int, rInfo: Any?, mediaType: String?, stopMode: String,
                           durationSeconds: Long, recordedSeconds: Long, reason: String?, isDraft: Boolean,
                           draftIndex: Int, earBack: Boolean, captureSource: String?, guideVolume: Any?) {
        EventLogger.getInstance().logEvent(page, name, source, mapOf(
                "page_type" to pageType,
                "song_id" to songId,
                "record_mode" to recordMode,
                "r_info" to rInfo,
                "media_type" to mediaType,
                "stop_mode" to stopMode,
                "duration" to durationSeconds,
                "record_duration" to recordedSeconds,
                "reason" to reason,
                "draft" to isDraft,
                "draft_index" to draftIndex,
                "ear_back" to earBack,
                "capture_source" to captureSource,
                "guide_volume" to guideVolume))
    }

    /** The distortion tool was shown, opened from the recorder ("recording") or the preview ("preview"). */
    @JvmStatic
    fun recordPageShown(source: String?) {
        EventLogger.getInstance().logEvent("distortion_tool", "show", source, emptyMap<String, Any?>())
    }

    /** The distortion tool's start was tapped, with or without earphones in. */
    @JvmStatic
    fun recordStartClicked(source: String?, headsetPlugged: Boolean) {
        EventLogger.getInstance().logEvent("distortion_tool", "start", source, mapOf("headset" to headsetPlugged))
    }

    /** The distortion tool's outcome: a clear mode found (its number), or none (-1). */
    @JvmStatic
    fun recordDebugResult(source: String?, success: Boolean, mode: Int) {
        EventLogger.getInstance().logEvent("distortion_tool", "result", source, mapOf("success" to success, "mode" to mode))
    }

    /** An audio engine error, with its code and what was being done. */
    @JvmStatic
    fun reportError(errorCode: Int, message: String) {
        EventLogger.getInstance().logEvent(PAGE, "error", null, mapOf("code" to errorCode, "message" to message))
    }
}
