/*
 * Turns a photo-album activity event into an edit session. Picked paths and any capture returned
 * in the bundle are merged into one CaptureInfo, which is passed to CaptureEditActivity under
 * extra_capture_info. When the bundle holds neither, a toast about the unsupported format is shown
 * instead.
 */
package com.quasato.lorrenia.capturelib

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.quasato.lorrenia.capturefacade.bean.CaptureInfo
import com.quasato.lorrenia.capturelib.previewandedit.ui.CaptureEditActivity
import com.quasato.lorrenia.capturelib.storage.CaptureUtils
import com.lorrenia.baserecord.model.EditPictureItemInfo
import com.lorrenia.framework.utils.ext.isNullOrEmpty
import com.lorrenia.framework.utils.showToastResId
import com.lorrenia.photoalbum.PhotoAlbumHelper
import com.lorrenia.photoalbum.listener.ActivityListener

class CaptureEditLauncher : ActivityListener {

    override fun onActivityEvent(activity: Activity, bundle: Bundle?, vararg params: Any?) {
        // A null bundle does nothing and shows no toast.
        bundle?.run {
            val pathList = PhotoAlbumHelper.getPathList(this)
            val captureInfo = getParcelable<CaptureInfo>("key_result_picture_item")
            if (pathList.isNullOrEmpty() && captureInfo == null) {
                showToastResId(R.string.capturelib_not_support_media_format)
            } else {
                // A returned capture is reused, so new paths are appended after its existing
                // pictures; otherwise a new capture gets a fresh id from CaptureUtils.
                val capture = captureInfo ?: CaptureInfo(CaptureUtils.createCaptureId(), 2, 2)
                pathList?.forEach { path ->
                    capture.pictureInfo.pictureList.add(EditPictureItemInfo(path, null))
                }
                val editIntent = Intent(activity, CaptureEditActivity::class.java)
                editIntent.putExtra("extra_capture_info", capture)
                activity.startActivity(editIntent)
            }
        }
    }
}
