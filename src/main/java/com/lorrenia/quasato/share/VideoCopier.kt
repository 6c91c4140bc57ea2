package com.lorrenia.quasato.share

import com.lorrenia.framework.utils.FileUtils
import java.io.File

/**
 * Saves a composed recording video into the public Movies folder, under the name that
 * ShareFileUtils gives it, so that it can be shared as a file and counts as downloaded.
 */
class VideoCopier {
    /** Returns the copy's path, or null when there is no source file. */
    fun copy(songName: String?, recordingId: String?, composePath: String?): String? {
        if (composePath.isNullOrEmpty() || recordingId.isNullOrEmpty() || !File(composePath).exists()) return null
        val target = ShareFileUtils.getMovieVideoPath(recordingId, songName ?: "video")
        FileUtils.copyFile(composePath, target)
        return target
    }
}
