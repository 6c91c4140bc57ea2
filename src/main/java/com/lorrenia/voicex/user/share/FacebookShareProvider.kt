package com.lorrenia.voicex.user.share

import com.facebook.e
import com.facebook.f

/**
 * Getters for the callback objects an implementer provides for Facebook sharing.
 */
interface FacebookShareProvider {
    fun getCallbackManager(): e

    fun getShareCallback(): f<com.facebook.share.a_2.a_3>
}
