/*
 * Subscriber for the close-guide request that ignores every outcome: success, server error,
 * network error and completion all do nothing.
 */
package com.lorrenia.quasato.familylib.presenter

import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber

internal class CloseGuideCallback : ApiSubscriber<EmptyResponse>() {
    override fun onData(t: EmptyResponse) {

    }

    override fun showError(code: Int, message: String) {

    }

    override fun onNetworkError() {

    }

    override fun onFinish() {

    }
}
