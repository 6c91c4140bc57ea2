/*
 * RxJava mapping step that passes an input file-list path, with the fixed path given at
 * construction, to FfmpegRunner.runFileList and emits its Boolean result.
 */
package com.quasato.lorrenia.capturelib.capture

import com.lorrenia.quasato.ffmpeg.FfmpegRunner
import io.reactivex.functions.Function

internal class ProcessFileListFunction(private val path: String) : Function<String, Boolean> {
    @Throws(Exception::class)
    override fun apply(inputFilesListPath: String): Boolean? {
        return processFileList(inputFilesListPath)
    }

    fun processFileList(inputFilesListPath: String): Boolean {
        return FfmpegRunner.getInstance().runFileList(path, inputFilesListPath)
    }
}
