package com.lorrenia.common.utils

import android.content.Context
import java.io.File

/**
 * Folders for the app's downloaded and unpacked resources: the app's external files folder when
 * there is one, else its internal files folder.
 */
object StorageUtils {

    /**
     * The folder name under the storage root, created when missing; the path ends with "/" so
     * that callers can append file names.
     */
    @JvmStatic
    fun getDirectory(context: Context, name: String): String {
        val root = context.getExternalFilesDir(null) ?: context.filesDir
        val dir = File(root, name)
        dir.mkdirs()
        return dir.absolutePath + File.separator
    }

    @JvmStatic
    fun getDirPath(context: Context, name: String): String = getDirectory(context, name)
}
