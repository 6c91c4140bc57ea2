/*
 * Callback that shares a tweet through ShareHelper4 once a chat share ends, whether it succeeded
 * or not.
 */
package com.lorrenia.quasato.common.state

import android.app.Activity
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.quasato.share.ChatShareHelper
import com.lorrenia.quasato.share.ShareHelper4
import com.lorrenia.quasato.share.model.ShareParams

/**
 * Share 回调处理类
 */
class ShareCallback(private val args: Array<Any?>) : ChatShareHelper.ShareCallback {

    override fun onShareResult(success: Boolean) {
        // args must hold an Activity, String, Int and String at indexes 0 to 3; any other type
        // makes the cast throw.
        val activity = args[0] as Activity
        if (ActivityUtils.isActivityActive(activity)) {
            ShareHelper4.shareTweet(activity, args[1] as String, args[2] as Int, args[3] as String, ShareParams())
        }
    }
}
