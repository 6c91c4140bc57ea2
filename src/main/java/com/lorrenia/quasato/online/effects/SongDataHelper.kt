/*
 * Checks a downloaded song record and prepares its instrumental audio, returning a status code: 0
 * when usable, -2 when the instrumental name is missing or processing fails, and -3 or -4 when the
 * lyrics are unusable. checkDataValidity first runs processInstrumental, which builds a
 * ProcessTask from the system sample rate and low-latency flag and stores its result in
 * processResponse. Lyrics are checked only after the instrumental succeeds, and each failing step
 * deletes the files it concerns before returning.
 */
package com.lorrenia.quasato.online.effects

import android.text.TextUtils
import com.quasato.app.model.GetUserSongResponse
import com.lorrenia.framework.App
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.quasato.general.audio.AudioInfoProvider
import com.lorrenia.quasato.general.recorder.effect.ProcessResponse
import com.lorrenia.quasato.general.recorder.effect.ProcessTask
import com.lorrenia.quasato.utils.FileDeleter
import java.io.File

/**
 * Validates a downloaded song and prepares its audio; keeps the ProcessResponse from the last
 * instrumental run in processResponse (read before checkDataValidity has run, it throws).
 */
class SongDataHelper {

    /**
     * Assigned only inside processInstrumental, so it also stays unset after checkDataValidity
     * returns early for a null instrumental name.
     */
    lateinit var processResponse: ProcessResponse

    /**
     * 检查歌曲数据是否合法
     */
    fun checkDataValidity(songResponse: GetUserSongResponse): Int {
        val application = App.INSTANCE
        // A ".data" suffix marks the instrumental as encrypted; a null name yields false here and
        // is rejected on the next line.
        val isEncrypted = songResponse.getInstrumental_FileName()?.endsWith(".data") ?: false
        // Returning here skips processing entirely, so processResponse is never assigned for this
        // song.
        val instrumentalFileName: String = songResponse.getInstrumental_FileName() ?: return -2
        if (!processInstrumental(songResponse, instrumentalFileName, isEncrypted)) {
            return -2
        }

        if (TextUtils.isEmpty(songResponse.getLyrics_FileName())) {
            Logger2.log(TAG, "checkDataValidity lyrics invalid")
            songResponse.deleteLyricFile(application)//delete the lyric file if it's invalid
            return -3
        }
        // The lyric name can be present while the resolved path is empty; that case gets its own
        // code, -4.
        if (TextUtils.isEmpty(songResponse.getLyricPath(application))) {
            Logger2.log(TAG, "checkDataValidity lyrics-size invalid")
            songResponse.deleteLyricFile(application)//delete the lyric file if it's invalid
            return -4
        }

        return 0
    }

    /**
     * 解密+音频处理
     */
    private fun processInstrumental(response: GetUserSongResponse, instrumentalData: String, isEncrypted: Boolean): Boolean {
        val sma = AudioInfoProvider.getSystemAudioInfo()
        Logger2.log(TAG, "Jorin___smSystemAudioInfo = $sma")
        //init process wrapper
        val targetPath = FileDeleter.getTargetDir(App.INSTANCE) + File.separator
        val processTask =
                ProcessTask(targetPath, instrumentalData, response.getGuide_vocal_FileName(), false, sma.getSampleRate(), sma.isLowLatency())
        val t = System.currentTimeMillis()
        // The duration of this call is measured and logged together with the full response.
        processResponse = processTask.process()
        Logger2.log(TAG, "Jorin___processWrapper.syncProcess() cost time = " + (System.currentTimeMillis() - t))
        Logger2.log(TAG, "Jorin___smProcessResponse = $processResponse")
        if (!processResponse.isInstrumentalSuccess()) {//decrypt && resample failed
            response.deleteInstrumentalFile(App.INSTANCE)
            // The decrypted copy is removed only for encrypted songs that produced one, e.g.
            // targetPath "/x/" and "/x/a.mp3" passes "a.mp3".
            if (isEncrypted && !TextUtils.isEmpty(processResponse.getDecryptedInstrumentalPath())) {
                response.deleteDecryptFile(App.INSTANCE, processResponse.getDecryptedInstrumentalPath().replace(targetPath, ""))
            }
            return false
        }
        // A guide failure is not fatal: both guide paths are blanked and the vocal path reset, but
        // the method still returns true.
        if (!processResponse.isGuideSuccess()) { //decode&resample guide failed
            processResponse.setDecodedGuidePath("")
            processResponse.setResampledGuidePath("")
            response.resetVocalPath()
        }

        return true
    }

    companion object {
        private const val TAG = "SongDataHelper"
    }
}
