package com.lorrenia.quasato.online.network

import com.lorrenia.quasato.online.bean.GatewayResponseBean
import io.reactivex.Observable
import retrofit2.http.GET

/**
 * The app server's API of the online rooms.
 */
interface ApiService {

    /**
     * Whether the app-wide gateway is open, and its address.
     */
    @get:GET("/go-service-v1/gateway/info")
    val gatewayInfo: Observable<GatewayResponseBean>
}
