/*
 * Loads the user ranking for the current room over a given time window. It maps each response
 * through one shared, stateless mapper. The mapped page starts with a rule header, then the raw
 * user beans, then a footer when the page is full. An empty-state model replaces the beans when
 * there are none.
 */
package com.lorrenia.voicex.feed

import android.os.SystemClock
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.ktvlib.R
import com.lorrenia.ktvlib.manager.RoomManager
import com.lorrenia.quasato.general.list.DataSource
import com.lorrenia.quasato.general.list.PageResponse
import com.lorrenia.quasato.ktv.bean.RankUserResponseBean
import com.lorrenia.quasato.online.bean.BaseResponseBean
import com.lorrenia.voicex.network.ApiProvider
import com.lorrenia.voicex.rank.EmptyRankAdapter
import com.lorrenia.voicex.rank.RankFooterAdapter
import com.lorrenia.voicex.rank.RankRuleAdapter2
import io.reactivex.functions.Function
import io.reactivex.Observable

class RoomUserRankFetcher(private val time: String) : DataSource<Any> {

    override fun fetch(refresh: Boolean, type: String?, vararg args: Any): Observable<PageResponse<Any>> {
        // The room is read from RoomManager at each fetch call, so a later call can target a
        // different room.
        return ApiProvider.api4.getRoomUserRank(time, RoomManager.getRoom()?.id.toString()).map(UserRankMapper.instance)
    }

    private class UserRankMapper : Function<BaseResponseBean<RankUserResponseBean>, PageResponse<Any>> {
        override fun apply(t: BaseResponseBean<RankUserResponseBean>): PageResponse<Any> {
            return mapResponse(t)
        }

        fun mapResponse(response: BaseResponseBean<RankUserResponseBean>): PageResponse<Any> {
            val pageResponse = PageResponse<Any>()
            val list = ArrayList<Any>()
            response.data?.let { data ->
                val nowTime = data.nowTime - SystemClock.elapsedRealtime() / 1000
                list.add(RankRuleAdapter2.RankRuleModel(data.rule, data.nowTime, data.endTime, nowTime))//header
                if (!CollectionUtils.isEmpty(data.list)) {
                    val dataList = data.list!!
                    list.addAll(dataList)//list
                    // Unlike RankRepository, the footer appears only when the count equals
                    // limitCount exactly. A short page has neither a footer nor a no-more-data
                    // item.
                    if (dataList.size == data.limitCount) {
                        list.add(RankFooterAdapter.RankFooterModel(data.limitCount))//footer
                    }
                } else {
                    // Shown only when the list is null or empty, after the rule header.
                    list.add(EmptyRankAdapter.EmptyRankModel(R.drawable.iv_empty_icon, ResourceUtils.getString(R.string.voicex_rank_no_data)))//empty
                }
                // These are set only inside the let. A response without data returns a page whose
                // items and callback were never assigned.
                pageResponse.items = list
                pageResponse.callback = ""
            }
            return pageResponse
        }

        companion object {
            /**
             * A single shared instance is reused for every fetch, since the mapper keeps no state.
             */
            val instance = UserRankMapper()
        }
    }
}
