/*
 * Turns room or user ranking responses into a flat list of adapter models for one page. The
 * leading three entries become a header model, then a sticky model follows, then ranked rows
 * numbered from four, then a footer. The footer is either a "see more" model or a no-more-data
 * item. After each response the rank rule, possibly null, is pushed to ruleListener. The listener
 * must be set before fetch is subscribed to, or that first rule is lost.
 */
package com.lorrenia.voicex.feed

import android.os.SystemClock
import com.lorrenia.common.component.CommonFooterComponent
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.general.R
import com.lorrenia.quasato.general.list.DataSource
import com.lorrenia.quasato.general.list.PageResponse
import com.lorrenia.quasato.ktv.bean.RankRoomBean
import com.lorrenia.quasato.ktv.bean.RankRuleBean
import com.lorrenia.quasato.ktv.bean.RankUserBean
import com.lorrenia.voicex.model.TripleStringParcelable
import com.lorrenia.voicex.network.ApiProvider
import com.lorrenia.voicex.rank.RankFooterAdapter
import com.lorrenia.voicex.rank.RankHeaderAdapter
import com.lorrenia.voicex.rank.RankHeaderAdapter2
import com.lorrenia.voicex.rank.RankRoomAdapter
import com.lorrenia.voicex.rank.RankStickyAdapter
import com.lorrenia.voicex.rank.RankUserAdapter
import io.reactivex.Observable

class RankRepository(private var rankParams: TripleStringParcelable) : DataSource<Any> {
    var ruleListener: RuleListener? = null
    /**
     * The refresh, type and args parameters are ignored. Every call builds the page from scratch
     * from rankParams alone.
     */
    override fun fetch(refresh: Boolean, type: String?, vararg args: Any): Observable<PageResponse<Any>> {
        // Any value of second other than "rooms" is treated as a user rank category and passed to
        // the user endpoint.
        if (rankParams.second == "rooms") {
            return loadRoomRank()
        }
        return loadUserRank()
    }

    private fun loadRoomRank(): Observable<PageResponse<Any>> {
        // An absent third value is sent as an empty string. The boolean is true only when first
        // equals "previous_session".
        return ApiProvider.api4.getRoomRank(rankParams.third ?: "", rankParams.first == "previous_session").map { response ->
            val pageResponse = PageResponse<Any>()
            val list = ArrayList<Any>()
            response.data?.run {
                // the first three entries go to the header, the rest are listed below it
                val roomList = this.list
                var subList: List<RankRoomBean> = ArrayList()
                var rankList: List<RankRoomBean> = ArrayList()
                if (roomList != null) {
                    // With fewer than three rooms all go to the header and no rows follow. With
                    // five, the header gets indexes 0 to 2 and rows get 3 and 4. subList returns
                    // views on the response list, not copies.
                    if (roomList.size < 3) {
                        rankList = ArrayList()
                        subList = roomList
                    } else {
                        subList = roomList.subList(0, 3)
                        rankList = roomList.subList(3, roomList.size)
                    }
                }
                // Stores server time minus device uptime in seconds, so adding the uptime later
                // yields the current server time. For example, 1000 minus 300 seconds uptime gives
                // 700.
                val nowTime = this.nowTime - SystemClock.elapsedRealtime() / 1000
                list.add(RankHeaderAdapter.RankHeaderModel(subList, this.nowTime, this.endTime, nowTime))
                // RankStickyAdapter
                list.add(RankStickyAdapter.RankStickyModel())
                // Row numbers start at 4 because the header already holds ranks 1 to 3. Index 0
                // becomes rank 4.
                rankList.forEachIndexed { index, rankRoomBean ->
                    list.add(RankRoomAdapter.RankRoomModel(4 + index, rankRoomBean))
                }
                // A full page, with size at least limitCount, offers the footer that shows more. A
                // shorter list ends with the no-more-data item.
                if ((this.list?.size ?: 0) >= this.limitCount) {
                    list.add(RankFooterAdapter.RankFooterModel(this.limitCount))
                } else {
                    list.add(CommonFooterComponent.NoMoreDataItem(ResourceUtils.getString(R.string.no_more_data)))
                }
            }
            // Still called when data is null, passing a null rule. In that case the page has no
            // items at all.
            ruleListener?.onRuleChanged(response.data?.rule)
            pageResponse.items = list
            pageResponse.callback = ""
            return@map pageResponse
        }
    }

    private fun loadUserRank(): Observable<PageResponse<Any>> {
        // Same layout as the room rank, but the second value is also sent as the rank category.
        return ApiProvider.api4.getUserRank(rankParams.third ?: "", rankParams.second ?: "", rankParams.first == "previous_session").map { response ->
            val pageResponse = PageResponse<Any>()
            val list = ArrayList<Any>()
            response.data?.run {
                // the first three entries go to the header, the rest are listed below it
                val userList = this.list
                var subList: List<RankUserBean> = ArrayList()
                var rankList: List<RankUserBean> = ArrayList()
                if (userList != null) {
                    if (userList.size < 3) {
                        rankList = ArrayList()
                        subList = userList
                    } else {
                        subList = userList.subList(0, 3)
                        rankList = userList.subList(3, userList.size)
                    }
                }
                val nowTime = this.nowTime - SystemClock.elapsedRealtime() / 1000
                // Uses the user-specific header adapter with the same time offset as the room
                // rank.
                list.add(RankHeaderAdapter2.RankHeaderModel(subList, this.nowTime, this.endTime, nowTime))
                // RankStickyAdapter
                list.add(RankStickyAdapter.RankStickyModel())
                rankList.forEachIndexed { index, userBean ->
                    list.add(RankUserAdapter.RankUserItem(4 + index, userBean))
                }
                if ((this.list?.size ?: 0) >= this.limitCount) {
                    list.add(RankFooterAdapter.RankFooterModel(this.limitCount))
                } else {
                    list.add(CommonFooterComponent.NoMoreDataItem(ResourceUtils.getString(R.string.no_more_data)))
                }
            }
            ruleListener?.onRuleChanged(response.data?.rule)
            pageResponse.items = list
            pageResponse.callback = ""
            return@map pageResponse
        }
    }

    interface RuleListener {
        fun onRuleChanged(rule: RankRuleBean?)
    }
}
