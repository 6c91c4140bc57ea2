package com.lorrenia.photoalbum

import android.os.Bundle

/**
 * Reads what the album hands over.
 */
object PhotoAlbumHelper {
    const val EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path"

    /**
     * The files of the picked items, in the order they were picked; empty when there are none.
     */
    @JvmStatic
    fun getPathList(bundle: Bundle?): List<String> =
        bundle?.getStringArrayList(EXTRA_RESULT_SELECTION_PATH) ?: emptyList()
}
