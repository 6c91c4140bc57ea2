/*
 * Retrofit interface with one call that fetches the recharge banner list.
 */
package com.lorrenia.quasato.purchase.network

import com.lorrenia.quasato.general.bean.BannerBean
import io.reactivex.Observable
import retrofit2.http.GET

interface ApiService {
    @GET("/banner/recharge")
    fun getRechargeBanner(): Observable<List<BannerBean>>
}
