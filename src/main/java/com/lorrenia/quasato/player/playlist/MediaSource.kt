/*
 * Extension functions turn Recordings and nearby-user entries into MediaItem objects for the play
 * queue, and turn queue items back into Recordings for saving. Each conversion returns null when a
 * required part is missing. When a recording has no media_url, the conversion falls back to a
 * local file path that RecordingManager holds and marks the item LOCAL. The paged list conversion
 * first cuts the list to a window of at most 50 recordings around the current position.
 */
package com.lorrenia.quasato.player.playlist

import android.text.TextUtils
import com.lorrenia.framework.log.model.LogRecordBean
import com.lorrenia.framework.utils.FileUtils
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.quasato.general.bean.Recordings
import com.lorrenia.quasato.general.manager.RecordingManager
import com.lorrenia.quasato.player.PlayerConfig
import com.lorrenia.quasato.trend.bean.TrendNearByUserViewModel
import com.lorrenia.quasato.user.UserManager

/**
 * 将 Recordings 转换为 MediaItem。
 */
fun Recordings?.toMediaSource(fromPageLog: LogRecordBean?): MediaItem? {
    // A missing recording, song or user gives no item; the list conversions drop these nulls.
    if (this == null || recording == null || song == null || user == null) {
        return null
    }
    return MediaItem().also {
        it.recordings = this
        it.logRecord = fromPageLog

        // 检查外网地址为空，尝试重定向为本地地址
        if (TextUtils.isEmpty(recording.media_url)) {
            // This is tried only when media_url is empty; if RecordingManager has no path, or
            // FileUtils gives no uri, the item keeps its default type and url.
            val rec = RecordingManager.getInstance().getRecording(recording.id.toLong())
            if (rec != null && !TextUtils.isEmpty(rec.filePath)) {
                val uri = FileUtils.getUri(rec.filePath)
                if (uri != null) {
                    it.mediaSourceType = MediaItem.MediaSourceType.LOCAL
                    it.url = uri.toString()
                } else {
                    Logger2.e("local media not exist")
                }
            }
        }
        if (UserManager.isMe(it.userId)) {
            it.isOwn = true
        }
    }
}

/**
 * 将附近的人列表转换为 MediaItem。
 */
fun TrendNearByUserViewModel?.toMediaSourceFromNearby(fromPageLog: LogRecordBean?, sourceData: MediaItem?): MediaItem? {
    if (this == null || user == null || records == null) {
        return null
    }
    // If the item already playing holds any of this user's recordings, that same object is
    // returned and no new item is built.
    records!!.forEach { music ->
        music.theMusic?.recording?.let {
            // 如果已播放录音在附近的人列表中，则直接返回原有数据
            if (sourceData?.hasRecording(it.id) ?: false) {
                return sourceData
            }
        }
    }
    return MediaItem().also {
        val recordings = Recordings()
        it.logRecord = null
        it.recordings = recordings
        it.logRecord = fromPageLog
        // Only the first record builds the item; if that record or its recording is missing, the
        // whole call returns null.
        recordings.recording = this.records?.firstOrNull()?.theMusic?.recording ?: return null
        recordings.user = this.user
        recordings.song = this.records?.get(0)?.theMusic?.song

        // 检查外网地址为空，尝试重定向为本地地址
        if (TextUtils.isEmpty(recordings.recording.media_url)) {
            val rec = RecordingManager.getInstance().getRecording(recordings.recording.id.toLong())
            if (rec != null && !TextUtils.isEmpty(rec.filePath)) {
                val uri = FileUtils.getUri(rec.filePath)
                if (uri != null) {
                    it.mediaSourceType = MediaItem.MediaSourceType.LOCAL
                    it.url = uri.toString()
                } else {
                    Logger2.e("local media not exist")
                }
            }
        }
        if (UserManager.isMe(it.userId)) {
            it.isOwn = true
        }
    }
}

fun List<Recordings>.toMediaSrcEntities(fromPageLog: LogRecordBean?): List<MediaItem> {
    return this.mapNotNull {
        it.toMediaSource(fromPageLog)
    }
}

@JvmName("toMediaSrcEntitiesPage")
fun List<Recordings>.toMediaSrcEntities(currentPos: Int, playerConfig: PlayerConfig?): List<MediaItem> {
    var tmp: List<Recordings> = this

    // Auto play keeps only the recording at currentPos.
    if (playerConfig?.isAutoPlay() == true) {
        tmp = this.subList(currentPos, currentPos + 1)
    } else
        if (tmp.size >= 50) { // 最多保留 50 条数据
            // Example with 80 items: currentPos 10 keeps 10 until 60; currentPos 40 has fewer than
            // 50 after it, so the last 50 (30 until 80) are kept. Lists under 50 pass through
            // whole.
            tmp = when {
                tmp.size >= currentPos + 50 -> {
                    tmp.subList(currentPos, currentPos + 50)
                }
                else -> {
                    tmp.subList(tmp.size - 50, tmp.size)
                }
            }
        }
    return tmp.toMediaSrcEntities(playerConfig?.getLogRecord())
}

fun List<MediaItem>.toRecordings(): List<Recordings> {
    // Items without recordings are skipped, so the saved list can be shorter than the queue.
    return this.filter { it.recordings != null }.map { it.recordings!! }.toList()
}
