/*
 * Callable that runs FfmpegRunner.runProcessList on the constructor's path and list and returns
 * its string; exceptions propagate to the caller.
 */
package com.quasato.lorrenia.capturelib.capture

import com.lorrenia.quasato.ffmpeg.FfmpegRunner
import java.util.concurrent.Callable

internal class ProcessListCallable(private val path: String, private val list: List<String>) :
    Callable<String> {
    @Throws(Exception::class)
    override fun call(): String {
        return runProcess()
    }

    fun runProcess(): String {
        return FfmpegRunner.getInstance().runProcessList(path, list)
    }
}
