/*
 * Wraps a lazily built Retrofit ApiService for online features, in two styles. Methods that return
 * an Observable only add RxCache.passThroughTransformer, so the caller chooses when to subscribe
 * and on which threads. Methods that take an Observer start the request at once through
 * subscribe3, which does the network work on the io scheduler and delivers results on the Android
 * main thread.
 */
package com.lorrenia.quasato.online.network

import android.content.Context
import com.quasato.app.model.GetUserSongResponse
import com.lorrenia.framework.App
import com.lorrenia.framework.network.RetrofitFactory
import com.lorrenia.framework.utils.DeviceUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.ktv.network.KtvHttpClient
import com.lorrenia.quasato.online.bean.FirstRechargeStatus
import com.lorrenia.quasato.online.bean.PartyRankingList
import com.lorrenia.quasato.online.bean.RechargeParticularCheckRequest
import com.lorrenia.quasato.online.bean.RechargeParticularCheckResponse
import com.lorrenia.quasato.online.bean.RpEnvelopConfigResponse
import com.lorrenia.quasato.online.bean.RpGrabRequest
import com.lorrenia.quasato.online.bean.RpGrabResponseBean
import com.lorrenia.quasato.online.bean.RpResponseBean
import com.lorrenia.quasato.online.bean.RpSendRequest
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object OnlineApiClient {

    /**
     * Built on first access, not at object load. It casts App.INSTANCE to Context, so App.INSTANCE
     * must be set before any method here first runs.
     */
    val api: ApiService by lazy {
        RetrofitFactory.ServiceBuilder(App.INSTANCE as Context).createService(ApiService::class.java)
    }

    // 获取用户作品
    fun getUserSongs(
        id: String,
        page: Int,
        media_type: String,
        start_record_id: String,
        limit: Int
    ): Observable<GetUserSongResponse> =
        api.getSongs(
            DeviceUtils.getDeviceId(), DeviceUtils.getDeviceInfoString(),
            id,
            page,
            media_type,
            start_record_id,
            limit
        ).compose(RxCache.passThroughTransformer<GetUserSongResponse>())


    // 查询单笔充值送礼物的活动达到或已经领取
    fun getParticularRechargeStatus(activityId: String): Observable<RechargeParticularCheckResponse> =
        api.checkParticularRechargeStatus(
            RechargeParticularCheckRequest(activityId)
        ).compose(RxCache.passThroughTransformer<RechargeParticularCheckResponse>())

    // Checks the user's first recharge status.
    fun getFirstRechargeStatus(): Observable<FirstRechargeStatus> =
        api.checkIsFirstRecharge().compose(RxCache.passThroughTransformer<FirstRechargeStatus>())

    // 空实现, 不发起请求
    fun getRpEnvelopConfig(
        id: String?,
        type: Int,
        subscriber: Observer<RpEnvelopConfigResponse>
    ) {

    }

    // 获取派对排行榜
    fun getPartyRanking(type: Int, subscriber: Observer<PartyRankingList>) {
        subscribe3(api.getPartyRank(type), subscriber)
    }

    // The party ranking's page that callback (the last page's) names, through the ktv API's rankRoomMore.
    fun getPartyRankingNext(callback: String, subscriber: Observer<PartyRankingList>) {
        // This request goes through KtvHttpClient's own api, not through api above, although its
        // result type matches getPartyRanking.
        subscribe3(KtvHttpClient.instance.api.rankRoomMore(callback), subscriber)
    }


    // 发送红包
    fun sendRedPacket(request: RpSendRequest?, subscriber: Observer<RpResponseBean>) {
        subscribe3(api.sendRedPacket(request), subscriber)
    }

    // 抢红包
    fun grabRedPacket(request: RpGrabRequest?, subscriber: Observer<RpGrabResponseBean>) {
        subscribe3(api.grabRedPacket(request), subscriber)
    }

    /**
     * Subscribes straight away, so every caller of this method starts its request on call. RxJava
     * hands the Disposable only to the observer's onSubscribe, which is the sole place a caller
     * can cancel the request.
     */
    private fun <T : Any> subscribe3(ob: Observable<T>, v: Observer<T>) {
        ob.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(v)
    }

}
