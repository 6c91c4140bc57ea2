/*
 * Declares the Retrofit endpoints of the payment backend: the goods list, payment status tracking,
 * opening a purchase record for a channel, and posting a store purchase result for server-side
 * checking. Every call sends the AppsFlyer id and the advertising id as query parameters and
 * returns an RxJava Observable.
 */
package com.lorrenia.quasato.purchase.network

import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.quasato.purchase.network.model.request.GoogleOrderCheckBody
import com.lorrenia.quasato.purchase.network.model.request.TrackPaymentBody
import com.lorrenia.quasato.purchase.network.model.response.GoogleOrderCheckResponse
import com.lorrenia.quasato.purchase.network.model.response.ProductResponse
import com.lorrenia.quasato.purchase.network.model.response.RecordPaymentResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface PayApiService {

    @GET("/api/v2/goods-list")
    fun getChargeProduct(@Query("appsflyer_id")appsflyerId: String,
        @Query("advertising_id")advertisingId: String
    ): Observable<ProductResponse>

    /**
     * Sends the order id and a status code as a JSON body, with the tracking ids in the query.
     */
    @POST("/api/v2/track-payment")
    fun trackPayment(
        @Query("appsflyer_id")appsflyerId: String,
        @Query("advertising_id")advertisingId: String,
        @Body body: TrackPaymentBody
    ): Observable<EmptyResponse>

    /**
     * The path argument fills the {channel} URL segment and the channel argument fills the channel
     * query parameter. They are separate parameters, so the caller must supply both.
     */
    @GET("/api/v3/payment/{channel}/purchase-entry")
    fun getPurchaseRecord(
        @Path("channel") path: String,
        @Query("channel") channel: String,
        @Query("goods_id") goodsId: String,
        @Query("module") module: String,
        @Query("work_id") workId: String,
        @Query("activity_id") activity_id: String,
        @Query("appsflyer_id")appsflyerId: String,
        @Query("advertising_id")advertisingId: String
    ): Observable<RecordPaymentResponse>

    /**
     * The {channel} segment selects which channel's result endpoint receives the body.
     * GooglePayManager passes its userId, "googlepay".
     */
    @POST("/api/v3/payment/{channel}/purchase-result")
    fun googleOrderCheck(
        @Path("channel") channel: String,
        @Query("appsflyer_id")appsflyerId: String,
        @Query("advertising_id")advertisingId: String,
        @Body GoogleOrderCheckBody: GoogleOrderCheckBody
    ): Observable<GoogleOrderCheckResponse>
}
