package com.quasato.lorrenia.capturelib.pickbgm

import com.lorrenia.framework.utils.Logger
import com.quasato.lorrenia.capturelib.network.CaptureApiClient
import com.quasato.lorrenia.capturelib.pickbgm.model.BgmHistoryReq
import io.reactivex.schedulers.Schedulers

/**
 * Picking a recording's music for a capture: the pick is added to the user's music history.
 */
object BgmPicker {

    /** Adds the recording to the music history; nothing is sent without an id, a failure is only logged. */
    @JvmStatic
    fun select(smId: String?) {
        if (smId.isNullOrEmpty()) {
            return
        }
        CaptureApiClient.instance.service()
                .addBgmHistory(BgmHistoryReq(smId))
                .subscribeOn(Schedulers.io())
                .subscribe({ }, { Logger.error("add bgm history failed", it) })
    }
}
