/*
 * Builds the follow tab's list from three live feeds: followed streams, family streams and hot
 * recommendations. loadLiveData zips the three requests, buildLiveData removes duplicates and
 * records where the family and hot sections start, and updateData turns that flat list into rows
 * with section titles and an empty-follow tip. The filtered lists and header indices are shared
 * state, so updateData must run after buildLiveData for the same data, as onLiveEvent does.
 * Everything comes in one page, and showing the tab again reloads it.
 */
package com.lorrenia.livelib.presenter

import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.livelib.R
import com.lorrenia.livelib.bean.LiveCommentTitleBean
import com.lorrenia.livelib.bean.LiveDataBean.LiveData
import com.lorrenia.livelib.bean.LiveListEmptyBean
import com.lorrenia.livelib.contract.LiveHallContract
import com.lorrenia.livelib.event.LiveModelPosition
import com.lorrenia.livelib.network.LiveApiRepository
import com.lorrenia.quasato.live.model.LiveModel
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.functions.Function3

/**
 * 关注tab的数据处理
 */
class LiveHallFollowPresenter(categoryID: String, view: LiveHallContract.CategoryView, source: String) :
    LiveHallBasePresenter(categoryID, view, source) {
    /**
     * Start of the family section in the flat live list, or -1 when that section is empty;
     * updateData shifts it to make room for title and tip rows.
     */
    private var familyHeaderIndex = -1
    private var hotRecHeaderIndex = -1

    /**
     * Kept after deduplication so updateData can test which sections are empty and onLiveEvent can
     * rebuild without a new request.
     */
    private var followLives: List<LiveModel>? = null
    private var familyLives: List<LiveModel>? = null
    private var hotRecLives: List<LiveModel>? = null

    override fun loadLiveData(page: Int): Observable<LiveData> {
        // Each failed request becomes an empty LiveData, so one failing feed does not fail the zip
        // and the other sections still show.
        return Observable.zip(
            LiveApiRepository.getFollowCategory4().onErrorReturn(FollowErrorFallback),
            LiveApiRepository.getFollowCategory5().onErrorReturn(FamilyErrorFallback),
            LiveApiRepository.getFollowCategory0().onErrorReturn(HotRecErrorFallback),
            Function3<LiveData, LiveData, LiveData, LiveData> { followData, familyData, hotRecData ->
                buildLiveData(
                    followData.lives,
                    familyData.lives,
                    hotRecData.lives
                )
            }
        ).compose(RxCache.applyNetworkSchedulers<LiveData>())
    }

    /**
     * 先把数据处理好，并记录各结构的起始位置以设置标题行
     */
    private fun buildLiveData(lives1: List<LiveModel>?, lives2: List<LiveModel>?, lives3: List<LiveModel>?): LiveData {
        val liveList = mutableListOf<LiveModel>()
        val data = LiveData()
        //剔除重复
        this.followLives = lives1
        this.familyLives = lives2
        this.hotRecLives = lives3

        // Reset before each build so a section that is empty this time does not keep an old header
        // position.
        familyHeaderIndex = -1
        hotRecHeaderIndex = -1

        // Followed streams win: family and hot entries already in follow are dropped, then hot
        // entries already in family, so each live_id lands in only one section.
        if (!CollectionUtils.isEmpty(followLives)) {
            familyLives = familyLives?.filter { lb -> !containsLive(followLives, lb.live_id) }
            hotRecLives = hotRecLives?.filter { lb -> !containsLive(followLives, lb.live_id) }
        }
        if (!CollectionUtils.isEmpty(familyLives)) {
            hotRecLives = hotRecLives?.filter { lb -> !containsLive(familyLives, lb.live_id) }
        }

        followLives?.let {
            prepareLives(it as ArrayList<LiveModel>)
            if (it.isNotEmpty()) {
                liveList.addAll(it)
            }
        }
        familyLives?.let {
            prepareLives(it as ArrayList<LiveModel>)
            if (it.isNotEmpty()) {
                // The start index is the count already added, so 3 follow lives put the family
                // header at 3.
                familyHeaderIndex = liveList.size
                liveList.addAll(it)
            }
        }
        hotRecLives?.let {
            prepareLives(it as ArrayList<LiveModel>)
            if (it.isNotEmpty()) {
                hotRecHeaderIndex = liveList.size
                liveList.addAll(it)
            }
        }
        data.lives = liveList
        return data
    }

    private object FollowErrorFallback : Function<Throwable, LiveData> {
        override fun apply(it: Throwable): LiveData {
            return LiveData()
        }
    }

    private object FamilyErrorFallback : Function<Throwable, LiveData> {
        override fun apply(it: Throwable): LiveData {
            return LiveData()
        }
    }

    private object HotRecErrorFallback : Function<Throwable, LiveData> {
        override fun apply(it: Throwable): LiveData {
            return LiveData()
        }
    }

    private fun containsLive(list: List<LiveModel>?, liveId: Long): Boolean {
        // A null list counts as containing nothing.
        return list?.any { lb -> lb.live_id == liveId } ?: false
    }

    override fun setUserVisible(isVisibleToUser: Boolean) {
        super.setUserVisible(isVisibleToUser)
        // Reloads every time the tab becomes visible; when hidden with nothing loaded, it still
        // switches the view to its content state.
        if (isVisibleToUser) {
            refresh()
        } else {
            if (isEmpty) {
                view.showContent()
            }
        }
    }

    private fun isFollowEmpty(): Boolean {
        return CollectionUtils.isEmpty(followLives)
    }

    private fun isAllEmpty(): Boolean {
        return CollectionUtils.isEmpty(followLives) && CollectionUtils.isEmpty(familyLives) && CollectionUtils.isEmpty(hotRecLives)
    }

    override fun hasMore(): Boolean {
        // All three feeds arrive in a single zip, so there is never a next page.
        return false
    }

    override fun onPause() {
    }

    override fun updateData(data: LiveData?): Boolean {
        data ?: return false

        dataList().clear()
        if (!isAllEmpty()) {//三个结构不都为空
            // The follow title sits at row 0, so every position from the flat list moves down by
            // one.
            dataList().add(LiveCommentTitleBean(ResourceUtils.getString(R.string.live_follow_my_follow_new)))

            if (isFollowEmpty()) {
                // The tip row adds a second shift, which is applied to the stored header indices
                // here.
                dataList().add(LiveListEmptyBean(ResourceUtils.getString(R.string.live_follow_not_follow_tip_new, "")))
                if (familyHeaderIndex != -1) {
                    familyHeaderIndex++
                }
                if (hotRecHeaderIndex != -1) {
                    hotRecHeaderIndex++
                }
            }

            dataList().addAll(data.lives)

            if (familyHeaderIndex != -1 && !CollectionUtils.isEmpty(familyLives)) {
                // Plus one skips the follow title. Example: follow 3, family 2, hot 4 gives family
                // 3 and hot 5; the family title goes to row 4, and the hot title to 5+2=7, past
                // both earlier titles.
                dataList().add(familyHeaderIndex + 1, LiveCommentTitleBean(ResourceUtils.getString(R.string.live_follow_my_family_new)))
                hotRecHeaderIndex += if (CollectionUtils.isEmpty(hotRecLives)) 0 else 2
            } else {
                // With no family title only the follow title shifts the hot section; when hot is
                // empty the index stays -1 and no hot title is added.
                hotRecHeaderIndex += if (CollectionUtils.isEmpty(hotRecLives)) 0 else 1
            }
            if (hotRecHeaderIndex != -1) {
                dataList().add(hotRecHeaderIndex, LiveCommentTitleBean(ResourceUtils.getString(R.string.live_follow_hot_rec_new)))
            }

        }

        setItems(dataList())
        return true
    }

    override fun onLiveEvent(event: LiveModelPosition) {
        val model = event.liveModel ?: return
        // Rebuilds from the stored, already deduplicated lists so rows and header positions are
        // current before updateLive applies the event at its position.
        updateData(buildLiveData(followLives, familyLives, hotRecLives))
        updateLive(model, event.position)
    }
}
