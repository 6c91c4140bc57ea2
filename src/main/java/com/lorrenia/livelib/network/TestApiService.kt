/*
 * Declares one Retrofit GET on the live feed path that binds category, page, page size and user id
 * to query parameters.
 */
package com.lorrenia.livelib.network

import com.lorrenia.livelib.bean.LiveDataBean
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface TestApiService {
    @GET("/live-go-service-v1/feed/live")
    fun getLiveCategoryData(
        @Query("type") categoryID: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int, @Query("user_id") userId: String
    ): Observable<LiveDataBean.LiveData>
}
