/*
 * Supplies the Facebook SDK callback manager and the share result callback used for sharing.
 */
package com.lorrenia.voicex.user.share

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.share.Sharer

interface FacebookShareProvider {
    fun getCallbackManager(): CallbackManager

    fun getShareCallback(): FacebookCallback<Sharer.Result>
}
