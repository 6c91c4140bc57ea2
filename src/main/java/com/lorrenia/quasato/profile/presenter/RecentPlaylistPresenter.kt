/*
 * Loads recently played playlists from the local RecentPlaylistRepository and shows them in a
 * profile list view. refresh runs the load, and RecentPlaylistMapper unwraps each stored bean and
 * drops entries whose recordings JSON cannot be parsed. The ApiSubscriber then replaces the held
 * items and drives the view's list, empty, error and loading states. There is no paging, so
 * loadMore only hides the loading indicator.
 */
package com.lorrenia.quasato.profile.presenter

import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.GsonUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.RecentPlaylistEntity
import com.lorrenia.quasato.general.bean.Recordings
import com.lorrenia.quasato.general.bean.TabBean
import com.lorrenia.quasato.playlist.db.RecentPlaylistRepository
import com.lorrenia.quasato.playlist.db.bean.RecentPlaylistBean
import com.lorrenia.quasato.profile.contract.ProfileListContract
import io.reactivex.functions.Function

class RecentPlaylistPresenter(private val viewer: ProfileListContract.ProfileListView, private var tabBean: TabBean) :
    ProfileListContract.ProfileListPresenter {

    private val logTag = javaClass.simpleName
    /**
     * Holds the last non-empty result; it is replaced as a whole on each successful load and
     * passed to showList.
     */
    private val items = mutableListOf<RecentPlaylistEntity>()

    override fun start() {

    }

    override fun stop() {

    }

    override fun refresh() {
        this.fetchRecentPlaylists()
    }

    override fun loadMore() {
        this.viewer.showLoading(false)
    }

    private fun fetchRecentPlaylists() {
        RecentPlaylistRepository.getInstance().loadRecent()
            .compose(RxCache.applyNetworkSchedulers())
            .map(RecentPlaylistMapper.instance)
            .subscribe(
                object : ApiSubscriber<List<RecentPlaylistEntity>>() {
                    override fun onData(model: List<RecentPlaylistEntity>) {
                        // An empty result leaves items as they were and shows the empty state
                        // instead of the list.
                        if (model.isNotEmpty()) {
                            this@RecentPlaylistPresenter.items.clear()
                            this@RecentPlaylistPresenter.items.addAll(model)
                            this@RecentPlaylistPresenter.viewer.showList(
                                this@RecentPlaylistPresenter.items,
                                "0",
                                false
                            )
                        } else {
                            this@RecentPlaylistPresenter.viewer.showEmpty()
                        }
                    }

                    override fun onFinish() {
                        this@RecentPlaylistPresenter.viewer.showLoading(false)
                    }

                    override fun showError(errorCode: Int, message: String?) {
                        this@RecentPlaylistPresenter.viewer.showLoadError(true)
                    }

                    override fun onNetworkError() {
                        this@RecentPlaylistPresenter.viewer.showLoadError()
                    }
                }
            )
    }

    /**
     * Holds no state, so one shared instance is used for every load.
     */
    class RecentPlaylistMapper : Function<List<RecentPlaylistBean>, List<RecentPlaylistEntity>> {
        override fun apply(it: List<RecentPlaylistBean>): List<RecentPlaylistEntity> {
            return mapRecentPlaylists(it)
        }

        fun mapRecentPlaylists(recentPlaylists: List<RecentPlaylistBean>): List<RecentPlaylistEntity> {
            // Each stored bean is unwrapped to its recentPlaylist entity before the parse check.
            val entities = recentPlaylists.map { it.recentPlaylist }
            // drop playlists whose stored recordings can no longer be parsed
            val willRemove = mutableListOf<RecentPlaylistEntity>()
            for (item in entities) {
                try {
                    // The parsed value is discarded; the call only finds entries that throw.
                    // Example: of three entries where only the second has malformed JSON, the
                    // first and third are returned.
                    GsonUtils.getGson().fromJson(item.getRecordingsJson(), Recordings::class.java)
                } catch (e: Exception) {
                    willRemove.add(item)
                }
            }
            // minus drops every element equal to one in willRemove and keeps the rest in their
            // original order.
            return entities.minus(willRemove)
        }
        companion object {
            @JvmStatic
            val instance: RecentPlaylistMapper = RecentPlaylistMapper()
        }

    }


}
