package com.lorrenia.recorderinterfacelib.bean

/**
 * A recording mode: a sample rate with a channel count, named like "44100Hz/2ch". The distortion
 * tool tries the modes of [MODES] by their number ([mode], 1 for the first; 0 for a pair that is
 * not one of them).
 */
class DistortionModeBean(val samplerate: Int, val channelCount: Int) {
    val mode: Int
        get() = MODES.indexOfFirst { it.first == samplerate && it.second == channelCount } + 1

    val name: String
        get() = "${samplerate}Hz/${channelCount}ch"

    override fun toString(): String = "$mode: $name"

    companion object {
        /** The modes that the distortion tool tries: (sample rate, channel count), mode 1 first. */
        @JvmField
        val MODES = listOf(44100 to 2, 44100 to 1, 48000 to 2, 48000 to 1)

        @JvmStatic
        fun build(samplerate: Int, channelCount: Int): DistortionModeBean =
            DistortionModeBean(samplerate, channelCount)

        /** The mode of that number (1 for the first of [MODES]). */
        @JvmStatic
        fun ofMode(mode: Int): DistortionModeBean =
            MODES[mode - 1].let { DistortionModeBean(it.first, it.second) }

        /** Every mode of [MODES], the one of this rate and channel count (the current one) first. */
        @JvmStatic
        fun buildModeList(samplerate: Int, channelCount: Int): List<DistortionModeBean> =
            MODES.map { DistortionModeBean(it.first, it.second) }
                .sortedBy { if (it.samplerate == samplerate && it.channelCount == channelCount) 0 else 1 }
    }
}
