package com.lorrenia.recorderinterfacelib.bean

/**
 * A recording mode: a sample rate with a channel count, named like "44100Hz/2ch".
 */
class DistortionModeBean(val samplerate: Int, val channelCount: Int) {
    val mode: String
        get() = "${samplerate}Hz/${channelCount}ch"

    companion object {
        @JvmStatic
        fun build(samplerate: Int, channelCount: Int): DistortionModeBean =
            DistortionModeBean(samplerate, channelCount)
    }
}
