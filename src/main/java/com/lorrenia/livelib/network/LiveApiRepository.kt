/*
 * Wraps the Retrofit ApiService in a singleton that the live-streaming screens call for feeds,
 * rankings, connect lists, room lifecycle, admins, broadcaster levels and PK matching. There are
 * two calling styles. Methods that take an Observer subscribe at once through subscribe2, so the
 * request runs on the IO scheduler and results arrive on the main thread. Methods that return an
 * Observable leave subscribing, and the observing thread, to the caller. Every request goes
 * through the one lazily built api instance, so App.INSTANCE must be available before the first
 * call.
 */
package com.lorrenia.livelib.network

import com.lorrenia.framework.App
import com.lorrenia.framework.network.RetrofitFactory
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.utils.DeviceUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.live.model.response.BaseResponse
import com.lorrenia.livelib.bean.CoverImage
import com.lorrenia.livelib.bean.KeepAliveRequest
import com.lorrenia.livelib.bean.KeepAliveResponse
import com.lorrenia.livelib.bean.LiveAdminListResponse
import com.lorrenia.livelib.bean.LiveAdminRequest
import com.lorrenia.livelib.bean.LiveAnchorInfoBean
import com.lorrenia.livelib.bean.LiveConnectUserBean
import com.lorrenia.livelib.bean.LiveDataBean
import com.lorrenia.livelib.bean.LiveFinishInfoRoot
import com.lorrenia.livelib.bean.LiveIndexConfigResponse
import com.lorrenia.livelib.bean.LiveLevelBean
import com.lorrenia.livelib.bean.LiveLevelTaskBean
import com.lorrenia.livelib.bean.LiveModelResponse
import com.lorrenia.livelib.bean.LivePkFriendsResponse
import com.lorrenia.livelib.bean.LivePkGuideTextBean
import com.lorrenia.livelib.bean.LivePkSegmentBean
import com.lorrenia.livelib.bean.LivePkSegmentRequest
import com.lorrenia.livelib.bean.LivePkTopGiftResponse
import com.lorrenia.livelib.bean.LiveRandomPkInfoBean
import com.lorrenia.livelib.bean.LiveRoomBean
import com.lorrenia.livelib.bean.LiveStartRequest
import com.lorrenia.livelib.bean.LiveStatusResponse
import com.lorrenia.livelib.bean.LiveStopRequest
import com.lorrenia.livelib.bean.LiveStreamInfoRequest
import com.lorrenia.livelib.bean.LiveStreamInfoResponse
import com.lorrenia.livelib.bean.LiveVideoCallDeleteListBean
import com.lorrenia.livelib.bean.MultiLiveIdRep
import com.lorrenia.livelib.bean.MultiLiveIdReq
import com.lorrenia.livelib.bean.PkConfigBean
import com.lorrenia.quasato.general.bean.UserProfileBean
import com.lorrenia.quasato.online.bean.BiddingBean
import com.lorrenia.quasato.online.bean.BiddingResponseBean
import com.lorrenia.quasato.ktv.bean.GuardianBean
import com.lorrenia.quasato.online.bean.PartyRankingList
import com.lorrenia.quasato.user.model.UserModel
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object LiveApiRepository {
    /**
     * The service is built on first access to api rather than when the object initialises.
     * Kotlin's default synchronized lazy mode means concurrent first callers share a single
     * instance.
     */
    private val apiLazy = lazy { RetrofitFactory.ServiceBuilder(App.INSTANCE).createService(ApiService::class.java) }
    /**
     * This is public, so code outside the repository can call ApiService directly and skip the
     * scheduler handling added by the methods below.
     */
    val api
        get() = apiLazy.value

    /**
     * This is the private helper behind every Observer-style method. The request runs on an IO
     * thread, and results, errors and completion reach the observer on the Android main thread. It
     * returns nothing, so cancelling is only possible through the Disposable handed to the
     * observer's onSubscribe.
     */
    private fun <T> Observable<T>.subscribe2(observer: Observer<T>) {
        subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer)
    }

    fun getLiveData(): Observable<LiveDataBean> {
        // Only subscribeOn is applied, so emissions arrive on an IO thread, and a caller that
        // touches views must add observeOn itself.
        return api.getLiveDataBean(1).subscribeOn(Schedulers.io())
    }

    fun getLiveEndInfo(liveId: Long): Observable<LiveFinishInfoRoot> {
        return api.getLiveEndInfo(liveId).subscribeOn(Schedulers.io())
    }
    fun getCategoryData(
        categoryID: String,
        page: Int,
        pageSize: Int = 20
    ): Observable<LiveDataBean.LiveData> {
        // No scheduler is applied here, so the thread depends on where the caller subscribes.
        // pageSize defaults to 20, so getCategoryData(id, 2) asks for page 2 with 20 items.
        return api.getLiveCategoryData(categoryID, page, pageSize)
    }

    fun getFollowCategory4(): Observable<LiveDataBean.LiveData> {
        return getFollowCategoryData("4", 0)
    }

    fun getFollowCategory5(): Observable<LiveDataBean.LiveData> {
        return getFollowCategoryData("5", 0)
    }

    fun getFollowCategory0(): Observable<LiveDataBean.LiveData> {
        return getFollowCategoryData("0", 1)
    }

    /**
     * This is shared by the three follow variants above. Each fixes the page size at 50 and the
     * last argument to "follow", so getFollowCategory0() becomes getLiveFollowCategoryData("0", 1,
     * 50, "follow"), while types "4" and "5" request page 0.
     */
    private fun getFollowCategoryData(
        type: String,
        page: Int
    ): Observable<LiveDataBean.LiveData> {
        return api.getLiveFollowCategoryData(type, page, 50, "follow")
    }

    fun getLiveRoomRanking(
        userId: Long,
        type: String,
        time: String,
        page: Int
    ): Observable<PartyRankingList> {
        // No subscribeOn is set in this method. The stream is composed with
        // RxCache.passThroughTransformer, and the two ranking methods below use the same
        // transformer.
        return api.rankLiveRoom(userId, type, time, page)
            .compose(RxCache.passThroughTransformer())
    }

    fun getLiveRoomFinishTopGiftRanking(
        userId: Long,
        live_id: Long,
        type: String,
        time: String,
        page: Int
    ): Observable<PartyRankingList> {
        return api.rankLiveRoomFinishTopGift(userId, live_id, type, time, page)
            .compose(RxCache.passThroughTransformer())
    }

    /**
     * Paging here is driven by a URL the caller supplies instead of a page number. The result goes
     * through the same transformer as the other ranking calls.
     */
    fun getLiveRoomMoreRanking(url: String): Observable<PartyRankingList> {
        return api.rankLiveRoomMore(url).compose(RxCache.passThroughTransformer())
    }

    fun getLiveRoomGuardian(liveUid: Long, subscriber: Observer<GuardianBean>) {
        api.getLiveRoomGuardian(liveUid).subscribe2(subscriber)
    }

    fun postLiveRoomBidding(
        liveUid: Long,
        biddingBean: BiddingBean,
        subscriber: Observer<BiddingResponseBean>
    ) {
        api.postLiveRoomBidding(liveUid, biddingBean).subscribe2(subscriber)
    }

    fun getCoverImage(liveUid: String, subscriber: Observer<CoverImage>) {
        api.getCoverImage(liveUid).subscribe2(subscriber)
    }

    fun addLiveConnect(userId: Long, calltype: String): Observable<EmptyResponse> {
        // The connect add, delete and list calls only set subscribeOn, so the caller picks the
        // observing thread. The add and delete calls emit EmptyResponse rather than a payload.
        return api.postLiveConnectAdd(userId, calltype).subscribeOn(Schedulers.io())
    }

    fun deleteLiveConnect(userId: Long, id: Long): Observable<EmptyResponse> {
        return api.getLiveConnectDelete(userId, id).subscribeOn(Schedulers.io())
    }

    fun getLiveConnectList(userId: Long): Observable<LiveConnectUserBean> {
        return api.getLiveConnectList(userId).subscribeOn(Schedulers.io())
    }

    fun getLiveConnectAudience(userId: Long, page: Int): Observable<LiveConnectUserBean> {
        return api.getLiveConnectAudience(userId, page).subscribeOn(Schedulers.io())
    }

    /**
     * This is the URL-driven paging of getLiveConnectAudience, and it uses the same transformer
     * as the ranking calls.
     */
    fun getLiveConnectAudienceMore(url: String): Observable<LiveConnectUserBean> {
        return api.getLiveConnectAudience(url).compose(RxCache.passThroughTransformer())
    }

    fun deleteLiveConnectList(userId: Long, bean: LiveVideoCallDeleteListBean): Observable<EmptyResponse> {
        return api.postLiveConnectDeleteList(userId, bean).subscribeOn(Schedulers.io())
    }

    // live room api
    fun getLiveRoomInfo(userId: Long, subscriber: Observer<LiveRoomBean>) {
        api.getLiveRoomInfo(userId).subscribe2(subscriber)
    }

    fun prepareLive(
        live_name: String,
        device: String,
        manufactor: String,
        cpu_name: String,
        phyCores: Int,
        cpu_freq: Int,
        supportProtocal: String,
        subscriber: Observer<LiveModelResponse>
    ) {
        // The seven preparation values are forwarded positionally in their declared order. Several
        // are plain Strings, so swapping arguments at a call site compiles without complaint.
        api.livePrepare(
            live_name,
            device,
            manufactor,
            cpu_name,
            phyCores,
            cpu_freq,
            supportProtocal
        ).subscribe2(subscriber)
    }

    fun submitStreamInfo(liveId: Long, rtcType: String, streamType: String,
                          info: String, is_notice: Int, subscriber: Observer<BaseResponse>) {
        // The five stream parameters are packed into one LiveStreamInfoRequest body in the order
        // liveId, rtcType, streamType, info, is_notice.
        api.submitStreamInfo(LiveStreamInfoRequest(liveId, rtcType, streamType, info, is_notice))
            .subscribe2(subscriber)
    }

    fun startLive(
        liveId: Long,
        title: String?,
        cover_url: String?,
        latitude: Double,
        longitude: Double,
        ipAddress: String?,
        category_id: Int,
        subscriber: Observer<BaseResponse>
    ) {
        // title, cover_url and ipAddress may be null and are passed into LiveStartRequest
        // unchanged, because no validation happens here.
        api.liveStart(
            LiveStartRequest(
                liveId,
                title,
                cover_url,
                latitude,
                longitude,
                ipAddress,
                category_id
            )
        ).subscribe2(subscriber)
    }

    fun keepAlive(liveId: Long, subscriber: Observer<KeepAliveResponse>) {
        // Each call builds a fresh KeepAliveRequest and subscribes immediately. Repeated calls are
        // independent requests, so any periodic timing belongs to the caller.
        api.keepAlive(KeepAliveRequest(liveId)).subscribe2(subscriber)
    }

    fun getLiveStatus(liveId: Long, subscriber: Observer<LiveStatusResponse>) {
        api.getLiveStatus(liveId).subscribe2(subscriber)
    }

    fun stopLive(liveId: Long, subscriber: Observer<BaseResponse>) {
        api.stopLive(LiveStopRequest(liveId)).subscribe2(subscriber)
    }

    fun getLiveAdminList(roomId: Long, subscriber: Observer<LiveAdminListResponse>) {
        api.getLiveAdminList(roomId).subscribe2(subscriber)
    }

    fun addLiveAdmin(roomId: Long, uid: Long, subscriber: Observer<BaseResponse>) {
        // Adding and removing an admin build the same LiveAdminRequest(roomId, uid); only the
        // endpoint differs.
        api.addLiveAdmin(LiveAdminRequest(roomId, uid)).subscribe2(subscriber)
    }

    fun removeLiveAdmin(roomId: Long, uid: Long, subscriber: Observer<BaseResponse>) {
        api.delLiveAdmin(LiveAdminRequest(roomId, uid)).subscribe2(subscriber)
    }

    fun getBroadcasterLevelTask(userId: String, subscriber: Observer<LiveLevelTaskBean>) {
        api.getLiveBrocadcasterLevelTask(userId).subscribe2(subscriber)
    }

    fun getBroadcasterLevel(userId: String, subscriber: Observer<LiveLevelBean>) {
        api.getLiveBrocadcasterLevel(userId).subscribe2(subscriber)
    }

    fun getBroadcasterInfo(userId: String, subscriber: Observer<LiveAnchorInfoBean>) {
        api.getLiveBrocadcasterInfo(userId).subscribe2(subscriber)
    }

    fun getLiveIndexConfig(subscriber: Observer<LiveIndexConfigResponse>) {
        api.getLiveIndexConfig().subscribe2(subscriber)
    }

    fun getLiveStreamInfoByUser(uid: String, subscriber: Observer<LiveStreamInfoResponse>) {
        api.getLiveStreamInfoByUser(uid).subscribe2(subscriber)
    }

    fun getLivePkRankList(liveId: Long, pkId: String, page: Int, subscriber: Observer<LivePkTopGiftResponse>) {
        api.getLivePkRankList(liveId, pkId, page).subscribe2(subscriber)
    }

    fun getBatchUserInfo(uids: List<Long>): Observable<List<UserModel>> {
        // The whole uid list goes out in one request, and emissions arrive on an IO thread.
        return api.getBatchUserInfo(uids).subscribeOn(Schedulers.io())
    }

    fun getUserProfile(userId: String): Observable<UserProfileBean> {
        // The device id and density are read from DeviceUtils on every call, and no scheduler is
        // applied.
        return api.getUserProfile(userId, DeviceUtils.getDeviceId(), DeviceUtils.getDensity())
    }

    fun getRandomPkInfo(liveId: Long, subscriber: Observer<LiveRandomPkInfoBean>) {
        // The random PK info, queue and search-queue methods all deliver LiveRandomPkInfoBean.
        // Nothing here tracks whether a join was made, so pairing each join with its leave is up
        // to the caller.
        api.getRandomPkInfo(liveId).subscribe2(subscriber)
    }

    fun joinRandomPkQueue(liveId: Long, subscriber: Observer<LiveRandomPkInfoBean>) {
        api.joinRandomPkQueue(liveId).subscribe2(subscriber)
    }

    fun leaveRandomPkQueue(liveId: Long, subscriber: Observer<LiveRandomPkInfoBean>) {
        api.leaveRandomPkQueue(liveId).subscribe2(subscriber)
    }

    fun joinRandomPkSearchQueue(liveId: Long, subscriber: Observer<LiveRandomPkInfoBean>) {
        api.joinRandomPkSearchQueue(liveId).subscribe2(subscriber)
    }

    fun leaveRandomPkSearchQueue(liveId: Long, subscriber: Observer<LiveRandomPkInfoBean>) {
        api.leaveRandomPkSearchQueue(liveId).subscribe2(subscriber)
    }

    fun checkMultiLiveStatus(liveIds: MultiLiveIdReq, subscriber: Observer<MultiLiveIdRep>) {
        api.checkMultiLiveStatus(liveIds).subscribe2(subscriber)
    }

    fun getPkListByType(type: Int): Observable<LivePkFriendsResponse> {
        // The Int type is sent as its decimal string, so getPkListByType(2) requests type "2".
        return api.getPkListByType(type.toString()).subscribeOn(Schedulers.io())
    }

    fun getPkInviteListByType(type: Int, liveId: String): Observable<LivePkFriendsResponse> {
        return api.getPkInviteListByType(type.toString(), liveId).subscribeOn(Schedulers.io())
    }

    fun changePkConfig(start: Boolean): Observable<EmptyResponse> {
        // The flag is wrapped in PkConfigBean, so changePkConfig(false) sends PkConfigBean(false).
        return api.changePkConfig(PkConfigBean(start)).subscribeOn(Schedulers.io())
    }

    fun getNextRandomPkInfo(): Observable<LiveRandomPkInfoBean> {
        return api.getNextRandomPkInfo().subscribeOn(Schedulers.io())
    }

    fun getUserPkSegment(uid: Long): Observable<LivePkSegmentBean> {
        // The single uid is wrapped in a one-element mutable list, so uid 42 is sent as
        // LivePkSegmentRequest([42]). Like getPkGuideText, this applies no scheduler.
        return api.getUserPkSegment(LivePkSegmentRequest(mutableListOf(uid)))
    }

    fun getPkGuideText(): Observable<LivePkGuideTextBean> {
        return api.getPkGuideText()
    }
}
