/*
 * Handles the album pick result and checks only the first picked path. An empty or unsupported
 * path shows a format toast, and a path that needs trimming opens the capture editor with a flag
 * for VIP or VIP-trial users.
 */
package com.lorrenia.quasato.lofter.post

import android.app.Activity
import android.os.Bundle
import com.quasato.lorrenia.capturefacade.CaptureFacade
import com.lorrenia.framework.utils.ToastUtils
import com.lorrenia.photoalbum.PhotoAlbumHelper
import com.lorrenia.photoalbum.listener.ActivityListener
import com.lorrenia.quasato.R
import com.lorrenia.quasato.user.UserManager

class PostMediaPickCallback : ActivityListener {
    override fun onActivityEvent(activity: Activity, data: Bundle?, vararg params: Any?) {
        data?.let { extras ->
            val pathList = PhotoAlbumHelper.getPathList(extras)
            val path = pathList.getOrNull(0)
            if (path.isNullOrEmpty() || !CaptureFacade.isSupported(path)) {
                ToastUtils.showToastResId(R.string.capturelib_not_support_media_format)
            } else if (CaptureFacade.needsTrim(path)) {
                // A false return from startEditor is reported with the same toast; a supported
                // path that needs no trim gets no action here.
                if (!CaptureFacade.startEditor(activity, path, UserManager.isVip() || UserManager.isVipTrial())) {
                    ToastUtils.showToastResId(R.string.capturelib_not_support_media_format)
                }
            }
        }
    }
}
