package com.lorrenia.chatlib.utils

import com.lorrenia.framework.utils.Logger
import com.lorrenia.imsdk.IMSdkConfig

/**
 * Hears each error that the IM client meets and logs it.
 */
object ChatTracker : IMSdkConfig.ErrorHandler {

    override fun handle(error: Throwable) {
        Logger.log("ChatTracker", "IM error", error)
    }
}
