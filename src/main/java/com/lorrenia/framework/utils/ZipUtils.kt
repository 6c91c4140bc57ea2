package com.lorrenia.framework.utils

import java.io.File
import java.io.IOException
import java.util.zip.ZipInputStream

/**
 * Unpacks zip archives.
 */
object ZipUtils {

    /**
     * Unpacks [zipFile] into [destDir] (made if missing). The answer is whether it worked and the
     * folder the files went to (null when it failed). An entry whose path would lead out of the
     * folder fails the whole archive.
     */
    @JvmStatic
    fun unzip(zipFile: File, destDir: String): Pair<Boolean, String?> {
        val dest = File(destDir)
        return try {
            if (!dest.isDirectory && !dest.mkdirs()) throw IOException("cannot create $destDir")
            val root = dest.canonicalPath + File.separator
            ZipInputStream(zipFile.inputStream().buffered()).use { zip ->
                var entry = zip.nextEntry
                while (entry != null) {
                    val out = File(dest, entry.name)
                    if (!out.canonicalPath.startsWith(root)) throw IOException("entry outside the folder: ${entry.name}")
                    if (entry.isDirectory) {
                        out.mkdirs()
                    } else {
                        out.parentFile?.mkdirs()
                        out.outputStream().use { zip.copyTo(it) }
                    }
                    zip.closeEntry()
                    entry = zip.nextEntry
                }
            }
            Pair(true, destDir)
        } catch (e: IOException) {
            Logger.error("unzip failed: ${zipFile.path}", e)
            Pair(false, null)
        }
    }
}
