/*
 * Finds the newest image in the external DCIM/Camera directory through MediaStore.
 * getLastPhotoInfo filters by that directory's bucket id, sorts by DATE_MODIFIED descending and
 * returns the first row as a pair of modification time and file path, while getLastPhotoPath keeps
 * only the path. Any failure is logged and yields null.
 */
package com.quasato.lorrenia.capturelib.storage

import android.content.Context
import android.database.Cursor
import android.os.Environment
import android.provider.MediaStore
import com.lorrenia.framework.utils.Logger
import java.util.Locale

object CameraAlbumHelper {

    @JvmStatic
    fun getLastPhotoPath(context: Context): String? {
        return getLastPhotoInfo(context)?.second
    }

    @JvmStatic
    fun getLastPhotoInfo(context: Context): Pair<Long, String>? {
        var cursor: Cursor? = null
        var lastPhotoInfo: Pair<Long, String>? = null

        try {
            val dirPath = "${Environment.getExternalStorageDirectory()}/DCIM/Camera"
            // MediaStore stores the bucket id as a string, so the hash is compared in string form.
            val dirPathHash = hashPath(dirPath)
            val projection = arrayOf(MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED)
            val selection = "${MediaStore.Images.Media.BUCKET_ID} = ?"
            val selectionArgs = arrayOf(dirPathHash)
            // Descending order puts the most recently modified image in the first row.
            val sortOrder = "${MediaStore.Images.Media.DATE_MODIFIED} DESC"

            cursor = context.contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                sortOrder
            )

            // A null cursor throws here and is caught below, so the method returns null; an empty
            // result also leaves null.
            if (cursor!!.moveToFirst()) {
                // MediaStore's DATE_MODIFIED is in seconds since the epoch, not milliseconds.
                val dateTaken = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED))
                val path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
                lastPhotoInfo = Pair(dateTaken, path)
            }

        } catch (e: Exception) {
            Logger.e("Get last photo error", e)
        } finally {
            // The cursor is closed on every path, including after an exception.
            cursor?.let {
                if (!it.isClosed) {
                    it.close()
                }
            }
        }

        return lastPhotoInfo
    }

    // MediaStore bucket id: hash code of the lower-cased directory path
    @JvmStatic
    private fun hashPath(path: String): String {
        return path.lowercase(Locale.getDefault()).hashCode().toString()
    }
}
