/*
 * Maps the product endpoint's response by its dm_error code. A code of 0 passes the response on,
 * and 10511 becomes a GoogleDeviceLimitException carrying the code and message. Any other code
 * becomes a plain Exception with the error message. It is applied through flatMap, so these
 * failures reach the subscriber's error handler.
 */
package com.lorrenia.quasato.purchase.activity.google

import com.lorrenia.quasato.purchase.activity.base.throwable.GoogleDeviceLimitException
import com.lorrenia.quasato.purchase.network.model.response.ProductResponse
import io.reactivex.functions.Function
import io.reactivex.Observable

object ProductResponseMapper : Function<ProductResponse, Observable<ProductResponse>> {
    override fun apply(productResponse: ProductResponse): Observable<ProductResponse> {
        return checkResponse(productResponse)
    }

    private fun checkResponse(productResponse: ProductResponse): Observable<ProductResponse> = when (productResponse.dm_error) {
        0 -> Observable.just(productResponse)
        10511 -> Observable.error(
            GoogleDeviceLimitException(
                productResponse.dm_error,
                productResponse.error_msg
            )
        )
        else -> Observable.error(Exception(productResponse.error_msg))
    }
}
