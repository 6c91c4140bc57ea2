/*
 * Renders a video's capture draft into a final file and points the draft's first video at it.
 * execute asks CaptureFacade to compose the first video id, copies the output into the album
 * directory, and updates the video's path, MIME type, album path and lyric flag before saving the
 * draft. A missing id or a null compose result marks the operation failed.
 */
package com.lorrenia.quasato.tweet.publish

import com.quasato.lorrenia.capturefacade.CaptureFacade
import com.lorrenia.framework.App
import com.lorrenia.framework.utils.FileUtils
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.MimeUtils
import com.lorrenia.quasato.general.publish.operation.Operation
import com.lorrenia.quasato.general.publish.operation.OperationResult
import com.lorrenia.quasato.tweet.draft.TweetDraft
import com.lorrenia.quasato.utils.FileDeleter
import java.io.File

class CaptureComposeTask(private val draft: TweetDraft) : Operation<String>() {
    override fun call(): OperationResult<String> {
        return execute()
    }

    /**
     * Reading videos!![0] assumes content and at least one video exist once compose succeeds;
     * otherwise this throws instead of returning a failed result.
     */
    override fun execute(): OperationResult<String> {
        val result = OperationResult<String>()
        val fileId = draft.draftContent?.firstVideoId
        // The let lambda ends in an assignment and returns Unit, so the elvis branch runs only
        // when fileId is null.
        fileId?.let {
            val innerRet = CaptureFacade.compose(fileId)
            if (innerRet != null) {
                val albumFilePath = copyToAlbum(innerRet.outPutPath)
                val video = draft.draftContent!!.videos!![0]
                if (video.lyricShow) {
                    // Lyrics are hidden for tall frames: 1080 wide by 1920 high gives 1.78, which
                    // is at least 16/9, so lyricShow becomes false. A width of 0 gives Infinity
                    // and also hides them; 0 by 0 gives NaN, the check is false and the flag stays
                    // on.
                    val ratio = video.height.toFloat() / video.width
                    if (ratio >= 16f / 9) video.lyricShow = false
                }
                // The local path points at the composed output, not the album copy; albumFilePath
                // is null if the copy failed.
                video.localFilePath = innerRet.outPutPath
                video.contentType = MimeUtils.getMimeType(innerRet.outPutPath)
                video.albumFilePath = albumFilePath
                draft.save()
                result.failed = false
                result.result = innerRet.outPutPath
            } else {
                result.failed = true
            }
        }?: kotlin.run { result.failed = true }
        return result
    }

    private fun copyToAlbum(videoPath: String): String? {
        try {
            // The copy keeps the source file name inside the album directory.
            val newVideoFile = File(FileDeleter.getAlbumDir(App.INSTANCE), FileUtils.getFileName(videoPath))
            FileUtils.copyFile(File(videoPath), newVideoFile)
            return newVideoFile.absolutePath
        } catch (e: Exception) {
            Logger2.e("copy video To Album failed, video path: $videoPath")
            return null
        }
    }
}
