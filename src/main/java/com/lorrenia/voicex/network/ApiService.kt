/*
 * Declares the Retrofit endpoints for room feeds, KTV room passwords, and user and room rankings.
 * Each method returns an RxJava Observable of a BaseResponseBean that wraps the typed payload, so
 * the request runs when a caller subscribes. Every path starts with "/", so Retrofit resolves it
 * against the host of the base URL and drops any path the base URL has.
 */
package com.lorrenia.voicex.network

import com.lorrenia.quasato.ktv.bean.RankRoomResponseBean
import com.lorrenia.quasato.ktv.bean.RankUserResponseBean
import com.lorrenia.quasato.ktv.bean.RoomTopRankUserResponseBean
import com.lorrenia.quasato.online.bean.BaseResponseBean
import com.lorrenia.voicex.bean.AllRoomResponse
import com.lorrenia.voicex.bean.CommonRoomFeedResponse
import com.lorrenia.voicex.bean.RelatedRoomFeedResponse
import com.lorrenia.voicex.bean.RoomLockRequest
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiService {

    @GET("/go-service-v1/feed/index")
    fun getAllRoom(): Observable<BaseResponseBean<AllRoomResponse>>

    /**
     * The payload type is Void?, so only the fields of the BaseResponseBean wrapper carry a
     * result.
     */
    @POST("/go-service-v1/ktv/set-ktv-room-password")
    fun setRoomLockState(@Body requestBean: RoomLockRequest): Observable<BaseResponseBean<Void?>>

    /**
     * The history flag goes out as the query text "true" or "false".
     */
    @GET("/go-service-v1/ktv/user-ranking")
    fun getUserRank(@Query(value = "category") category: String, @Query(value = "ranking_type") ranking_type: String, @Query(value = "history") history: Boolean): Observable<BaseResponseBean<RankUserResponseBean>>

    @GET("/go-service-v1/ktv/room-ranking")
    fun getRoomRank(@Query(value = "category") category: String, @Query(value = "history") history: Boolean): Observable<BaseResponseBean<RankRoomResponseBean>>

    /**
     * This is a POST, but room_id travels in the URL query, not in a request body.
     */
    @POST("/go-service-v1/ktv/room-top-ranking")
    fun getRoomTopRank(@Query(value = "room_id") roomId: String): Observable<BaseResponseBean<RoomTopRankUserResponseBean>>

    /**
     * Calls the same path as getUserRank but sends room_id in place of ranking_type and history.
     * Retrofit sends only the parameters this method declares.
     */
    @GET("/go-service-v1/ktv/user-ranking")
    fun getRoomUserRank(@Query(value = "category") category: String, @Query(value = "room_id") roomId: String): Observable<BaseResponseBean<RankUserResponseBean>>

    @GET("/go-service-v1/feed/related")
    fun getRelatedRoomFeed(): Observable<BaseResponseBean<RelatedRoomFeedResponse>>

    /**
     * Both Ints are sent as decimal query strings, for example label_id=3&page=2.
     */
    @GET("/go-service-v1/feed/multi")
    fun getCommonRoomFeed(@Query(value = "label_id") id: Int, @Query(value = "page") page: Int): Observable<BaseResponseBean<CommonRoomFeedResponse>>
}
