/*
 * Fetches the related-room feed and flattens it into one list page of section headers and room
 * items. A normal load goes through the RxCache cache-then-network transformer. A swipe
 * refresh-all skips that transformer and zips the feed with the all-room request, and the all-room
 * banner list is posted on RxBus as a BannerEvent before the feed is mapped. The mapper then
 * inserts the category headers.
 */
package com.lorrenia.voicex.feed

import com.google.gson.reflect.TypeToken
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.ktvlib.R
import com.lorrenia.quasato.general.list.DataSource
import com.lorrenia.quasato.general.list.PageResponse
import com.lorrenia.quasato.online.bean.BaseResponseBean
import com.lorrenia.voicex.bean.AllRoomResponse
import com.lorrenia.voicex.bean.LoadFeedParam
import com.lorrenia.voicex.bean.RelatedFeedCategory
import com.lorrenia.voicex.bean.RelatedFeedEmpty
import com.lorrenia.voicex.bean.RelatedRoomFeedResponse
import com.lorrenia.voicex.event.BannerEvent
import com.lorrenia.voicex.network.ApiProvider
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function

class RelatedRoomFeedRepository : DataSource<Any> {
    companion object {
    }

    override fun fetch(
        isRefresh: Boolean,
        page: String?,
        vararg args: Any
    ): Observable<PageResponse<Any>> {
        // Only a LoadFeedParam in the first vararg slot can turn on refresh-all; no args, or an
        // argument of any other type, means false.
        val isRefreshAll = if (args.isNotEmpty()) {
            (args[0] as? LoadFeedParam)?.swipeRefresh ?: false
        } else false
        var relatedRoomFeed = if (isRefreshAll) {
            ApiProvider.api4.getRelatedRoomFeed()
        } else {
            // The Gson TypeToken keeps the generic response type that erasure would lose, so the
            // cached copy can be read back as the same BaseResponseBean type.
            ApiProvider.api4.getRelatedRoomFeed().compose(
                RxCache.cacheThenNetworkTransformer<BaseResponseBean<RelatedRoomFeedResponse>>(
                    "cache_key_related_room_feed",
                    object : TypeToken<BaseResponseBean<RelatedRoomFeedResponse>>() {}.type
                )
            )
        }
        if (isRefreshAll) {
            // 刷新全部的情况下更新 header banner 的数据
            val allRoom = ApiProvider.api4.getAllRoom()
                .compose(RxCache.passThroughTransformer())
                .onErrorReturn(RelatedAllRoomErrorFallback)
            // The all-room errors are already replaced by an empty bean, so a banner failure
            // cannot fail the zipped stream; zip emits only once both sources have emitted.
            relatedRoomFeed = Observable.zip(relatedRoomFeed, allRoom, RelatedRoomBannerMerger)
        }
        return relatedRoomFeed.map(RelatedRoomFeedMapper)
    }

    /**
     * Builds the flat list. Header 0 with the admin rooms and header 1 with the followed rooms are
     * added only when those lists are non-empty. Header 2 is always added, followed by the history
     * or a single RelatedFeedEmpty placeholder. For example, two admin rooms, no follows and null
     * history give [header 0, room, room, header 2, empty placeholder].
     */
    private object RelatedRoomFeedMapper :
        Function<BaseResponseBean<RelatedRoomFeedResponse>, PageResponse<Any>> {
        override fun apply(res: BaseResponseBean<RelatedRoomFeedResponse>): PageResponse<Any> {
            val response = PageResponse<Any>()
            val itemList = mutableListOf<Any>()
            res.data?.adminList?.takeIf { it.isNotEmpty() }?.let {
                itemList.add(
                    RelatedFeedCategory(
                        0,
                        ResourceUtils.getString(R.string.multi_related_feed_category_admin_list),
                        ""
                    )
                )
                itemList.addAll(it)
            }
            res.data?.follow?.takeIf { it.isNotEmpty() }?.let {
                itemList.add(
                    RelatedFeedCategory(
                        1,
                        ResourceUtils.getString(R.string.multi_related_feed_category_follow_list),
                        ""
                    )
                )
                itemList.addAll(it)
            }
            itemList.add(
                RelatedFeedCategory(
                    2,
                    ResourceUtils.getString(R.string.multi_related_feed_category_history_list),
                    ""
                )
            )
            if (res.data?.history.isNullOrEmpty()) {
                itemList.add(
                    RelatedFeedEmpty(
                        ResourceUtils.getString(
                            R.string.multi_related_feed_empty
                        )
                    )
                )
            } else {
                // Both non-null assertions hold here because isNullOrEmpty returned false, which
                // requires data and history to be non-null.
                itemList.addAll(res.data!!.history!!)
            }
            response.items = itemList
            // 这个接口没有分页
            response.callback = ""
            return response
        }
    }

    /**
     * Turns any all-room error into a default BaseResponseBean so the merger still runs; the
     * merger reads that bean's data null-safely.
     */
    private object RelatedAllRoomErrorFallback :
        Function<Throwable, BaseResponseBean<AllRoomResponse>> {
        override fun apply(it: Throwable): BaseResponseBean<AllRoomResponse> {
            return BaseResponseBean()
        }
    }

    private object RelatedRoomBannerMerger :
        BiFunction<BaseResponseBean<RelatedRoomFeedResponse>, BaseResponseBean<AllRoomResponse>, BaseResponseBean<RelatedRoomFeedResponse>> {
        override fun apply(
            t1: BaseResponseBean<RelatedRoomFeedResponse>,
            t2: BaseResponseBean<AllRoomResponse>
        ): BaseResponseBean<RelatedRoomFeedResponse> {
            // The post happens once per zipped pair, before mapping. t1 is returned untouched, so
            // the rest of the chain sees only the feed.
            RxBus.getDefault().post(BannerEvent(t2.data?.bannerList))
            return t1
        }

    }
}
