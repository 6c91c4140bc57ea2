/*
 * Checks the first picked media path from a photo-album event and shows an unsupported-format
 * toast when it is missing, empty or not a supported type. A supported video is handed to
 * PublishJumper, and a false result from that jump also produces the toast; supported media that
 * is not video takes no action here.
 */
package com.quasato.lorrenia.capturelib

import android.app.Activity
import android.os.Bundle
import com.quasato.lorrenia.capturelib.storage.MediaTypeChecker
import com.lorrenia.framework.utils.showToastResId
import com.lorrenia.photoalbum.PhotoAlbumHelper
import com.lorrenia.photoalbum.listener.ActivityListener

class CaptureMediaValidator : ActivityListener {

    override fun onActivityEvent(activity: Activity, bundle: Bundle?, vararg params: Any?) {
        bundle?.run {
            val pathList = PhotoAlbumHelper.getPathList(this)
            // Only the first path is checked; later paths are ignored.
            val firstMedia = pathList.getOrNull(0)
            if (firstMedia == null || firstMedia.isEmpty() || !MediaTypeChecker.isSupported(firstMedia)) {
                showToastResId(R.string.capturelib_not_support_media_format)
            } else if (MediaTypeChecker.isVideo(firstMedia)
                    && !PublishJumper.jumpToPublish(activity, firstMedia)) {
                showToastResId(R.string.capturelib_not_support_media_format)
            }
        }
    }
}
