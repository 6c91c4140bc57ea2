package com.quasato.lorrenia.capturefacade.util

/**
 * The capture page's record speeds (0 normal, 1 faster, 2 fastest, 3 slower, 4 slowest) as the
 * factor between the time recorded and the time of the music under it: a faster video is filmed
 * over slowed music (factor 2 or 3: 1 s of music takes 2 or 3 s to film), a slower one over sped-up
 * music (factor 1/2 or 1/3).
 */
object SpeedUtils {

    fun getSpeedFactor(speed: Int): Float {
        return when (speed) {
            1 -> 2f
            2 -> 3f
            3 -> 0.5f
            4 -> 1f / 3f
            else -> 1f
        }
    }
}
