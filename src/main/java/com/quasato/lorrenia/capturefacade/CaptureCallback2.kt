package com.quasato.lorrenia.capturefacade

import com.lorrenia.quasato.general.bean.tweet.GroupTplBean

/**
 * Told how downloading a group template ended: the template and the folder it was unpacked to, or
 * a message with the error code.
 */
interface CaptureCallback2 {
    fun onBgmReady(bean: GroupTplBean, path: String?)

    fun onDownloadMessage(msg: String, code: Int)
}
