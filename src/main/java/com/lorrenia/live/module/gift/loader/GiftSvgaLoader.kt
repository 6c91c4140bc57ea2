package com.lorrenia.live.module.gift.loader

import com.lorrenia.framework.App
import com.opensource.svgaplayer.SVGAParser
import java.io.File
import java.io.FileInputStream

/**
 * Decodes a downloaded gift or emoji animation (an SVGA file on the device) for a room to play.
 */
object GiftSvgaLoader {
    @JvmStatic
    fun load(localFilePath: String, callback: SVGAParser.ParseCompletion) {
        val file = File(localFilePath)
        if (!file.isFile) {
            callback.onError()
            return
        }
        SVGAParser(App.INSTANCE).decodeFromInputStream(FileInputStream(file), localFilePath, callback, true)
    }
}
