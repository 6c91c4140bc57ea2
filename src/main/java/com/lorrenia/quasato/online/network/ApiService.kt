package com.lorrenia.quasato.online.network

import com.lorrenia.quasato.online.bean.AppUpgradeInfoBean
import com.lorrenia.quasato.online.bean.FirstRechargeStatus
import com.lorrenia.quasato.online.bean.GatewayResponseBean
import com.lorrenia.quasato.online.bean.PartyRankingList
import com.lorrenia.quasato.online.bean.RechargeParticularCheckRequest
import com.lorrenia.quasato.online.bean.RechargeParticularCheckResponse
import com.lorrenia.quasato.online.bean.RpGrabRequest
import com.lorrenia.quasato.online.bean.RpGrabResponseBean
import com.lorrenia.quasato.online.bean.RpResponseBean
import com.lorrenia.quasato.online.bean.RpSendRequest
import com.quasato.app.model.GetUserSongResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The online rooms' server calls (OnlineApiClient's service): songs, recharge checks, the party
 * rankings, red packets and the rooms' upgrade notice.
 */
interface ApiService {

    @GET("/songs/{song_id}/addition")
    fun getSongs(
        @Header("device-id") deviceId: String?,
        @Header("device-info") deviceInfo: String?,
        @Path("song_id") songId: String,
        @Query("business_type") page: Int,
        @Query("media_type") mediaType: String,
        @Query("start_recording_id") startRecordId: String,
        @Query("exclude_song_map") limit: Int
    ): Observable<GetUserSongResponse>

    @POST("/recharge/particular/check")
    fun checkParticularRechargeStatus(@Body request: RechargeParticularCheckRequest): Observable<RechargeParticularCheckResponse>

    @GET("/recharge/first/status")
    fun checkIsFirstRecharge(): Observable<FirstRechargeStatus>

    /** type 0: the users who received most gifts in parties (the stars), 1: who sent most (the gifters). */
    @GET("/party/ranking")
    fun getPartyRank(@Query("type") type: Int): Observable<PartyRankingList>

    @POST("/red-packets")
    fun sendRedPacket(@Body request: RpSendRequest?): Observable<RpResponseBean>

    @POST("/red-packets/grab")
    fun grabRedPacket(@Body request: RpGrabRequest?): Observable<RpGrabResponseBean>

    /** Whether a room of business ("ktv", "live") asks this app version to upgrade. */
    @GET("/rooms/upgrade-info")
    fun getAppUpgradeInfo(@Query("business") business: String, @Query("room_id") roomId: Long): Observable<AppUpgradeInfoBean>

    /**
     * Whether the app-wide gateway is open, and its address.
     */
    @get:GET("/go-service-v1/gateway/info")
    val gatewayInfo: Observable<GatewayResponseBean>
}
