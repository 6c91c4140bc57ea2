/*
 * Opens a capture page through a deep link. The event's second parameter chooses the page, and the
 * first is forwarded as a request code.
 */
package com.quasato.lorrenia.capturelib

import android.app.Activity
import android.os.Bundle
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.photoalbum.listener.ActivityListener

/**
 * 根据传入的类型打开对应的拍摄页面，并带上请求码
 */
class GalleryLauncher : ActivityListener {

    override fun onActivityEvent(activity: Activity, bundle: Bundle?, vararg params: Any?) {
        // Both params must be Ints, or the event is ignored silently. The request code is sent
        // twice: as the router's request code and as the key_request_code URL parameter.
        val requestCode = params.getOrNull(0)
        val type = params.getOrNull(1)
        if (requestCode != null && requestCode is Int &&
                type != null && type is Int) {
            val urlParams = mutableMapOf<String, String>()
            urlParams["key_request_code"] = requestCode.toString()
            urlParams["KEY_SOURCENAME"] = "gallery"
            // Type 0 and any unknown value open the publish capture page, 1 opens the record
            // capture page and 2 opens the group capture page.
            val deepLink = when (type) {
                0 -> DeepLinks.getPublishCaptureUrl(false)
                1 -> DeepLinks.getRecordCaptureUrl(false)
                2 -> DeepLinks.getCaptureUrlForGroup(false)
                else -> DeepLinks.getPublishCaptureUrl(false)
            }
            UrlRouter.openUrlWithParams(activity, deepLink, requestCode, urlParams)
        }
    }
}
