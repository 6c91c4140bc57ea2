/*
 * Adapts ApiSubscriber results for a nullable ResponseCallback: each delivered model goes through
 * handleResponse, which dispatches on its dm_error code, while network failures become an error
 * with code -5 and a fixed message.
 */
package com.lorrenia.live.network.request

import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.JsonUtils
import com.lorrenia.live.model.response.BaseResponse

/**
 * 带有model的Response的Callback，可管理基本码值
 */
class ModelCallback<M : BaseResponse>(private val listener: ResponseCallback<M>?) : ApiSubscriber<M>() {

    override fun showError(errorCode: Int, errorMessage: String?) {
        listener?.showError(errorCode, errorMessage)
    }

    override fun onNetworkError() {
        listener?.showError(-5, "onNetError")
    }

    override fun onFinish() {

    }

    override fun onData(t: M) {
        handleResponse(t)
    }

    /**
     * Codes other than 0 and 10712 report error_msg; a null listener makes every branch a no-op.
     */
    fun handleResponse(response: M) {
        when (response.dm_error) {
            0 // 正常
            -> listener?.onSuccess(response)

            10712 // 错误信息为整个响应的JSON
            -> listener?.showError(response.dm_error, JsonUtils.toJson(response))

            else -> // 异常
                listener?.showError(response.dm_error, response.error_msg)
        }
    }
}
