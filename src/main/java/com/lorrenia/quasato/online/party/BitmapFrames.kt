/*
 * Holds a sequence of bitmap frames and the current playback position. isReady is true only when
 * the array is non-empty and every frame is non-null and not recycled. The frame index plays no
 * part in that check.
 */
package com.lorrenia.quasato.online.party

import android.graphics.Bitmap
import com.lorrenia.framework.utils.ext.isNullOrEmpty

/**
 * Bitmap帧
 */
class BitmapFrames(
        /**
         * 当前播放到第几帧
         */
        @JvmField var frameIndex: Int = 0,

        /**
         * 所有帧图片
         */
        @JvmField var frames: Array<Bitmap?>? = null
) {

    /**
     * 所有帧图片是否准备完毕
     */
    fun isReady(): Boolean {
        if (frames.isNullOrEmpty()) {
            return false
        }
        val value = frames!!
        var ready = true
        for (k in value) {
            ready = ready and !(k == null || k.isRecycled)
        }
        return ready
    }
}
