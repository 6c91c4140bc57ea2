package com.lorrenia.quasato.purchase.activity.google

import com.lorrenia.quasato.purchase.activity.base.throwable.GoogleDeviceLimitException
import com.lorrenia.quasato.purchase.network.model.response.ProductResponse
import io.reactivex.functions.Function
import io.reactivex.q

object ProductResponseMapper : Function<ProductResponse, q<ProductResponse>> {
    override fun apply(productResponse: ProductResponse): q<ProductResponse> {
        return checkResponse(productResponse)
    }

    /**
     * Only error code 0 passes the response on. 10511 becomes GoogleDeviceLimitException so the
     * presenter can show the device-limit message. Any other code fails with the server's
     * error_msg.
     */
    private fun checkResponse(productResponse: ProductResponse): q<ProductResponse> = when (productResponse.dm_error) {
        0 -> q.b(productResponse)
        10511 -> q.b(
            GoogleDeviceLimitException(
                productResponse.dm_error,
                productResponse.error_msg
            )
        )
        else -> q.b(Exception(productResponse.error_msg) as Throwable)
    }
}
