package com.lorrenia.quasato.general.album

/**
 * How the album browser shows its photos: [mode] 1 only shows them; a mode above 1 lets the user
 * choose the photo shown.
 */
class AlbumBrowserConfig private constructor(val mode: Int) {

    val canChoose: Boolean get() = mode > 1

    companion object {
        @JvmStatic
        fun create(mode: Int) = AlbumBrowserConfig(mode)
    }
}
