/*
 * Starts the publish flow for a media path, but only after checking that the content resolver can
 * map the path to a file path.
 */
package com.quasato.lorrenia.capturelib

import android.app.Activity
import android.net.Uri
import android.widget.Toast
import com.quasato.lorrenia.capturefacade.CaptureFacade
import com.quasato.lorrenia.capturelib.storage.CaptureUtils
import com.lorrenia.quasato.user.UserManager

object PublishJumper {

    /**
     * 跳转到发布页面
     * @param activity Activity
     * @param mediaPath 要跳转视频的路径
     */
    fun jumpToPublish(activity: Activity?, mediaPath: String): Boolean {
        // A null activity or an empty path is treated as a caller error and throws instead of
        // returning false.
        if (activity == null || mediaPath.isEmpty()) {
            throw IllegalArgumentException("SMJackHelper jumpToPublish the param is illegal.")
        }

        val context = activity.applicationContext
        val contentResolver = context.contentResolver
        val videoUri = Uri.parse(mediaPath)
        // When the path cannot be resolved, a short toast is shown and false is returned, so a
        // caller such as CaptureMediaValidator adds its own toast as well.
        if (CaptureUtils.getPath(contentResolver, videoUri).isNullOrEmpty()) {
            Toast.makeText(context, "Video's path isn't null.", Toast.LENGTH_SHORT).show()
            return false
        }

        // Admins and operators get true as the third argument, and the facade's result is returned
        // unchanged.
        return CaptureFacade.startPublish(activity, mediaPath, UserManager.isAdmin() || UserManager.isOperator())
    }
}
