package com.lorrenia.photoalbum.internal.entity

import android.os.Environment
import java.io.File

/**
 * Where the album finds its pictures and videos: the app's own folder [dir] (when given) and, when
 * [isPublic], the shared camera folder DCIM/[cameraFolder] and the app's shared folders
 * Pictures/[appFolder] and Movies/[appFolder] (a null name stands for the whole shared folder).
 */
class AlbumConfig(
    val isPublic: Boolean,
    val dir: File?,
    val cameraFolder: String?,
    val appFolder: String?
) {
    /**
     * The folders to list, those that exist.
     */
    fun folders(): List<File> {
        val folders = mutableListOf<File>()
        dir?.let { folders.add(it) }
        if (isPublic) {
            folders.add(shared(Environment.DIRECTORY_DCIM, cameraFolder))
            folders.add(shared(Environment.DIRECTORY_PICTURES, appFolder))
            folders.add(shared(Environment.DIRECTORY_MOVIES, appFolder))
        }
        return folders.filter { it.isDirectory }
    }

    private fun shared(type: String, name: String?): File {
        val root = Environment.getExternalStoragePublicDirectory(type)
        return if (name.isNullOrEmpty()) root else File(root, name)
    }
}
