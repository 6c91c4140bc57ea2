/*
 * A subscriber for a latency report call. Once the response passes its d() check, it marks the
 * request's entry in LatencyDatabase as reported, using the adaptation type, sample rate, channel
 * count and stream type. Errors and network failures are only logged, so the entry stays unmarked.
 */
package com.lorrenia.recorder.recorderlib.presenter

import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.Logger
import com.lorrenia.recorder.recorderlib.bean.ReportLatencyRequest
import com.lorrenia.quasato.general.latency.LatencyDatabase
import retrofit2.l

internal class ReportLatencyCallback(private val request: ReportLatencyRequest) :
    ApiSubscriber<l<Void>>() {
    override fun onSuccess(voidResponse: l<Void>) {
        if (voidResponse.d()) {
            Logger.info("reportLatency()--->>>success!")
            LatencyDatabase.getInstance()
                .markLatencyReported(request.specialAdaptationType, request.curSamplerate, request.curChannelCount, request.curStreamType)
        }
    }

    override fun onFinish() {
    }

    override fun showError(errorCode: Int, message: String) {
        Logger.error("reportLatency()--->>>error!--->code=" + errorCode + " message=" + message)
    }

    override fun onNetworkError() {
        Logger.error("reportLatency()--->>>onNetError!--->")
    }
}
