/*
 * Declares the Retrofit HTTP endpoints used by the live gift features: gift banners, sending
 * single, batch, boxed and backpack gifts, recording gift ranks and history, user effects, props,
 * stream tokens, balances, backpack contents, room drawers, recharge dialogs, debris exchange,
 * emoji, pendants, gift boxes, gift lists and shop info. Retrofit generates the implementation at
 * runtime, and HttpClient builds it. Each method returns an RxJava Observable of a response model,
 * and the request is sent only when that Observable is subscribed. Paths begin with a slash, so
 * Retrofit resolves them against the host of the base URL and drops any path segment configured
 * there. The two recharge dialog POSTs send their arguments as query parameters and have no
 * request body.
 */
package com.lorrenia.live.network

import com.lorrenia.live.model.GiftBoxListResponse
import com.lorrenia.live.model.request.MergeGiftDebrisRequest
import com.lorrenia.live.model.request.MergeGiftDebrisResponse
import com.lorrenia.live.model.request.SendBackPackRequest
import com.lorrenia.live.model.request.SendGiftBoxRequest
import com.lorrenia.live.model.request.SendGiftBoxResponse
import com.lorrenia.live.model.request.SendGiftRequest
import com.lorrenia.live.model.response.DrawerGroupResponse
import com.lorrenia.live.model.response.EffectInfoResponse
import com.lorrenia.live.model.response.EmojiInfoResponse
import com.lorrenia.live.model.response.GetRechargeConfigResponse
import com.lorrenia.live.model.response.GiftBackpackResponse
import com.lorrenia.live.model.response.GiftBannerResponse
import com.lorrenia.live.model.response.GiftHistoryResponse
import com.lorrenia.live.model.response.GiftInfoResponse
import com.lorrenia.live.model.response.GiftPropsInfoResponse
import com.lorrenia.live.model.response.GiftShopInfoResponse
import com.lorrenia.live.model.response.PendantListResponse
import com.lorrenia.live.model.response.RecordingGiftRankResponse
import com.lorrenia.live.model.response.SendGiftResponse
import com.lorrenia.live.model.response.SendPropsResponse
import com.lorrenia.live.model.response.ShowRechargeDialogResponse
import com.lorrenia.live.model.response.StatisticsAssetsResponse
import com.lorrenia.live.model.response.StreamTokenResponse
import com.lorrenia.live.model.response.UserEffectInfoResponse

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * API Service for live gift functionality
 */
interface ApiService {

    /**
     * Fetches the gift panel banner for one work by sending both arguments as URL-encoded query
     * parameters. For example, workType "1" and workId "abc" produce
     * /live-go-service-v1/gift/getbanner?work_type=1&work_id=abc. Numeric query arguments
     * elsewhere in this interface, such as roomId or scene, are turned into their decimal text in
     * the same way.
     */
    @GET("/live-go-service-v1/gift/getbanner")
    fun getGiftPanelBanner(
            @Query("work_type") workType: String,
            @Query("work_id") workId: String
    ): Observable<GiftBannerResponse>

    /**
     * 送礼物
     */
    @POST("/php-service-v1/money/gift/sendgift")
    fun sendGift(@Body request: SendGiftRequest): Observable<SendGiftResponse>

    /**
     * 批量送礼物
     */
    @POST("/php-service-v1/money/gift/batch-sendgift")
    fun sendBatchGift(@Body request: SendGiftRequest): Observable<SendGiftResponse>

    /**
     * 送出礼物盒
     */
    @POST("/money/gift/send-gift-box")
    fun sendGiftBox(@Body request: SendGiftBoxRequest): Observable<SendGiftBoxResponse>

    /**
     * 送出背包道具
     */
    @POST("/money/gift/send-props")
    fun sendProps(@Body request: SendBackPackRequest): Observable<SendPropsResponse>

    /**
     * 查询录音送礼排名
     */
    @GET("/money/gift/rank/recording/{recordingId}")
    fun getRecordingGiftRank(@Path("recordingId") recordingId: String): Observable<RecordingGiftRankResponse>

    /**
     * 查询录音送礼历史记录
     */
    @GET("/money/gift/recording/history")
    fun getRecordingGiftsHistory(
            @Query("recording_id") recordingId: String,
            @Query("url_type") urlType: String
    ): Observable<GiftHistoryResponse>

    /**
     * 获取用户效果信息
     */
    @GET("/live/effect/get-user-effect")
    fun getUserEffectInfo(@Query("user_id") userId: String): Observable<UserEffectInfoResponse>

    /**
     * 获取所有效果信息
     */
    @GET("/live/effect/get-all-effect")
    fun getAllEffectInfo(@Query("user_id") userId: String): Observable<EffectInfoResponse>

    /**
     * 获取道具信息
     */
    @GET("/money/gift/get-props-infos")
    fun getPropsInfo(): Observable<GiftPropsInfoResponse>

    /**
     * 更新用户 streamToken
     */
    @GET("/go-service-v1/user/update-stream-token")
    fun updateStreamToken(
            @Query("room_id") roomId: Long,
            @Query("user_id") userId: Long,
            @Query("stream_type") streamType: String
    ): Observable<StreamTokenResponse>

    /**
     * 查询余额
     */
    @GET("/money/statistics/assets")
    fun getStatisticsAssets(
            @Query("field") field: String
    ): Observable<StatisticsAssetsResponse>

    /**
     * 获取背包里的物品和每个物品的数量
     */
    @GET("/money/gift/user-backpack")
    fun getGiftRemaining(): Observable<GiftBackpackResponse>

    /**
     * 获取房间礼物抽屉小礼物列表
     */
    @GET("/go-service-v1/ktv/room-drawer-info")
    fun getDrawerInfo(@Query("room_id") roomId: Long): Observable<DrawerGroupResponse>

    /**
     * 获取充值配置
     */
    @POST("/live-go-service-v1/user/get-recharge-dialog")
    fun getRechargeDialog(@Query("scene") scene: Int): Observable<GetRechargeConfigResponse>

    /**
     * 展示充值弹窗
     */
    @POST("/live-go-service-v1/user/show-recharge-dialog")
    fun showRechargeDialog(
        @Query("scene") scene: Int,
        @Query("dialog_style") dialogStyle: Int
    ): Observable<ShowRechargeDialogResponse>

    /**
     * 碎片转化 [MergeGiftDebrisRequest] [MergeGiftDebrisResponse]
     */
    @POST("/live-go-service-v1/gift/debris-exchange")
    fun mergeGiftDebris(@Body request: MergeGiftDebrisRequest): Observable<MergeGiftDebrisResponse>

    /**
     * 获取表情信息
     */
    @GET("/php-service-v1/money/emoji/info")
    fun getEmojiInfo(): Observable<EmojiInfoResponse>

    /**
     * 获取挂件列表
     * [PendantListResponse]
     */
    @GET("/live-go-service-v1/live/getAdPendant")
    fun getPendantList(
        @Query("room_id") roomId: Long,
        @Query("room_uid") roomUid: String,
        @Query("promotion_id") promotionId: Long,
        @Query("category") category: String
    ): Observable<PendantListResponse>

    /**
     * 礼物盒信息
     */
    @GET("/money/gift/box-infos")
    fun getGiftBoxInfo(): Observable<GiftBoxListResponse>
    /**
     * 获取礼物列表
     */
    @GET("/money/gift/info")
    fun getGiftInfo(
        @Query("url_type") url_type: String,
        @Query("support_barrage") support_barrage: String,
        @Query("ver") ver: String
    ): Observable<GiftInfoResponse>

    /**
     * 获取商店信息
     */
    @GET("/money/gift/get-shop-info")
    fun getGiftShopInfo(): Observable<GiftShopInfoResponse>
}
