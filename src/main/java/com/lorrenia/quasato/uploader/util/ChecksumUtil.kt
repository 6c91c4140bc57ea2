/*
 * Provides the uploader's helpers: lowercase hex MD5 of a string or of a byte range of a file, a
 * file length check, and a test of whether the current process is the app's ":uploader" process,
 * found by matching its pid in the running process list. ChecksumUtil only forwards to these
 * functions under other names, so checksum and md5 of a string return the same value. Errors while
 * hashing are printed and turned into null, but a file that cannot be opened throws.
 */
package com.lorrenia.quasato.uploader.util

import android.app.ActivityManager
import android.content.Context
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.nio.channels.FileChannel
import java.security.MessageDigest

fun getProcessName(context: Context, pid: Int): String? {
    val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val runningApps = am.runningAppProcesses
    // The running process list can be null, in which case no name is found.
    if (runningApps != null) {
        for (procInfo in runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName
            }
        }
    }
    return null
}

fun isUploaderProcess(context: Context): Boolean {
    val pid = android.os.Process.myPid()
    // A null process name never equals the expected name, so lookup failure reads as not the
    // uploader process.
    return context.packageName + ":uploader" == getProcessName(context, pid)
}

fun computeMd5(str: String): String? {
    var md5Str: String? = null
    try {
        val digest = MessageDigest.getInstance("MD5")
        digest.update(str.toByteArray())
        val md5Bytes = digest.digest()
        md5Str = md5Bytes.joinToString("") {
            // Each byte becomes two hex digits, negative ones included (0x0a gives "0a", -1 gives
            // "ff"), so a 16-byte digest yields 32 characters.
            String.format("%1\$02x", it)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return md5Str
}

fun computeFileMd5(file: File): String? {
    return computeFileMd5Range(file, 0, file.length())
}

fun computeFileMd5Range(file: File, startIndex: Long, length: Long): String? {
    var md5Str: String? = null
    // Opened outside the try, so a missing file throws FileNotFoundException rather than returning
    // null.
    val fis = FileInputStream(file)
    try {
        // Only the requested range is mapped and hashed; computeFileMd5 passes 0 and the full
        // length.
        val buf = fis.channel.map(FileChannel.MapMode.READ_ONLY, startIndex, length)
        val digest = MessageDigest.getInstance("MD5")
        digest.update(buf)
        val md5Bytes = digest.digest()
        md5Str = md5Bytes.joinToString("") {
            String.format("%1\$02x", it)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    } finally {
        try {
            fis.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
    return md5Str
}


fun getFileLength(path: String): Long {
    val file = File(path)
    // A missing path or a directory gives -1, so 0 means an existing empty file.
    return if (file.exists() && file.isFile) file.length() else -1
}

/**
 * The checksums and the process check above, under the names the uploader's callers use.
 */
object ChecksumUtil {
    fun checksum(str: String): String? = computeMd5(str)

    fun checksum(file: File, startIndex: Long, length: Long): String? = computeFileMd5Range(file, startIndex, length)

    fun md5(str: String): String? = computeMd5(str)

    fun getFileMd5(file: File): String? = computeFileMd5(file)

    fun getFileLength(path: String): Long = com.lorrenia.quasato.uploader.util.getFileLength(path)

    fun isTargetProcess(context: Context): Boolean = isUploaderProcess(context)

    fun getProcessName(context: Context, pid: Int): String? = com.lorrenia.quasato.uploader.util.getProcessName(context, pid)
}
