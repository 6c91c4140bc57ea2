/*
 * Fetches one page of rooms for a single room label and maps it to a PageResponse whose callback
 * holds the next page number as a string. A refresh starts at page 0 and goes through the RxCache
 * cache-then-network transformer, unless it is a swipe refresh-all. A refresh-all instead zips the
 * page with the all-room request and posts that request's banner list as a BannerEvent. Loading
 * more needs a non-empty page token; without one, an empty page is emitted.
 */
package com.lorrenia.voicex.feed

import com.google.gson.reflect.TypeToken
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.general.list.DataSource
import com.lorrenia.quasato.general.list.PageResponse
import com.lorrenia.quasato.online.bean.BaseResponseBean
import com.lorrenia.voicex.bean.AllRoomResponse
import com.lorrenia.voicex.bean.CommonRoomFeedResponse
import com.lorrenia.voicex.bean.LoadFeedParam
import com.lorrenia.voicex.bean.RoomLabelBean
import com.lorrenia.voicex.event.BannerEvent
import com.lorrenia.voicex.network.ApiProvider
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function

class RoomFeedRepository(private val roomLabel: RoomLabelBean) : DataSource<Any> {

    companion object {

    }

    override fun fetch(
        isRefresh: Boolean,
        page: String?,
        vararg args: Any
    ): Observable<PageResponse<Any>> {
        // Page numbers start at 0 on refresh; otherwise the caller passes back the callback string
        // of the previous page.
        val p: Int = if (isRefresh) {
            0
        } else {
            if (page.isNullOrEmpty()) return Observable.create(EmptyRoomFeedSource)
            // A non-numeric token makes toInt throw NumberFormatException here, before any
            // Observable is returned.
            page.toInt()
        }

        val isRefreshAll = if (args.isNotEmpty()) {
            (args[0] as? LoadFeedParam)?.swipeRefresh ?: false
        } else false

        var commonRoomFeed = ApiProvider.api4.getCommonRoomFeed(roomLabel.id, p)
        // Only a plain refresh is cached, so p is always 0 in the key: for label id 12 the key is
        // cache_key_common_room_feed_12_0. Later pages and refresh-all go straight to the network.
        if (isRefresh && !isRefreshAll) {
            commonRoomFeed = commonRoomFeed.compose(
                RxCache.cacheThenNetworkTransformer(
                    "cache_key_common_room_feed_${roomLabel.id}_$p",
                    RoomFeedTypeToken().type
                )
            )
        }

        if (isRefreshAll) {
            // 刷新全部的情况下更新 header banner 的数据
            val allRoom = ApiProvider.api4.getAllRoom()
                .compose(RxCache.passThroughTransformer())
                .onErrorReturn(AllRoomErrorFallback)
            // As in the related-room feed, all-room errors become an empty bean, so only a feed
            // error can fail the zip.
            commonRoomFeed = Observable.zip(commonRoomFeed, allRoom, RoomFeedBannerMerger)
        }

        return commonRoomFeed.map(RoomFeedMapper(p))
    }

    /**
     * Gives the cache transformer the full generic response type, which a plain Class object could
     * not carry.
     */
    class RoomFeedTypeToken : TypeToken<BaseResponseBean<CommonRoomFeedResponse>>()

    private class RoomFeedMapper(private val page: Int) :
        Function<BaseResponseBean<CommonRoomFeedResponse>, PageResponse<Any>> {
        override fun apply(res: BaseResponseBean<CommonRoomFeedResponse>): PageResponse<Any> {
            val response = PageResponse<Any>()
            response.items = res.data?.roomList
            // Worked case: page 2 with 8 or more rooms sets callback to "3"; 7 rooms, an empty
            // list or null data all leave callback null.
            if (response.items.isNullOrEmpty()) {
                response.callback = null
            } else if ((response.items?.size ?: 0) < 8) {
                // A short page means there is nothing more to load
                response.callback = null
            } else {
                response.callback = (page + 1).toString()
            }

            return response
        }
    }

    private object AllRoomErrorFallback :
        Function<Throwable, BaseResponseBean<AllRoomResponse>> {
        override fun apply(it: Throwable): BaseResponseBean<AllRoomResponse> {
            return BaseResponseBean()
        }
    }

    private object RoomFeedBannerMerger :
        BiFunction<BaseResponseBean<CommonRoomFeedResponse>, BaseResponseBean<AllRoomResponse>, BaseResponseBean<CommonRoomFeedResponse>> {
        override fun apply(
            t1: BaseResponseBean<CommonRoomFeedResponse>,
            t2: BaseResponseBean<AllRoomResponse>
        ): BaseResponseBean<CommonRoomFeedResponse> {
            // The banner list is posted as a side effect, and t1 is returned unchanged for
            // RoomFeedMapper.
            RxBus.getDefault().post(BannerEvent(t2.data?.bannerList))
            return t1
        }

    }

    /**
     * Emits a single empty page with a null callback and then completes, so a load-more without a
     * token still yields one result rather than an error.
     */
    private object EmptyRoomFeedSource : ObservableOnSubscribe<PageResponse<Any>> {
        override fun subscribe(emitter: ObservableEmitter<PageResponse<Any>>) {
            val response = PageResponse<Any>()
            response.items = emptyList()
            response.callback = null
            emitter.onNext(response)
            emitter.onComplete()
        }

    }
}
