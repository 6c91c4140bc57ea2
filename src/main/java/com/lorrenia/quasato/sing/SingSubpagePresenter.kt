/*
 * Loads one tab of a singing list screen: it picks a request for the current tab, sends it through
 * a cache step, maps the response to song or record entities, and hands the list to the viewer
 * with native ads inserted into it. The tab must be set before fetching, because the cache key,
 * the request choice and the ad page all read it. The callback field keeps the value from the
 * latest response, refresh fetches with it, and onFinish reports whether it is non-empty. Every
 * subscription goes into one container that onDestroy clears.
 */
package com.lorrenia.quasato.sing

import android.os.Parcelable
import android.text.TextUtils
import com.google.gson.reflect.TypeToken
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.api.QuasatoApiClient
import com.lorrenia.quasato.general.collab.ListContract
import com.lorrenia.quasato.general.entity.ListEntity
import com.lorrenia.quasato.nativead.NativeAdInserter
import com.lorrenia.quasato.nativead.NativeAdPage
import com.lorrenia.quasato.sing.bean.ContainerType
import com.lorrenia.quasato.sing.bean.LibraryBean
import com.lorrenia.quasato.sing.bean.TabBean
import com.lorrenia.quasato.sing.entity.RecordEntity
import com.lorrenia.quasato.sing.entity.SongEntity
import com.lorrenia.quasato.sing.mapper.LibraryMapper
import com.lorrenia.quasato.user.UserManager
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import java.util.Locale

class SingSubpagePresenter(val viewer: ListContract.ListView<Any>, private var adManager: NativeAdInserter? = null) : ListContract.ListPresenter {

    private val tag = javaClass.simpleName
    private val httpClient: QuasatoApiClient = QuasaToApplication.getApplicationComponent().httpClient()

    private var hasMore = false //是否可以加载更多
    /**
     * Taken from the latest RecordEntity or SongEntity response and used as the URL by refresh;
     * while null, refresh makes no request and only stops the refresh indicator.
     */
    private var callback: String? = null
    private val recommendTabKey = "Recommend"

    private val disposables = CompositeDisposable()

    private val dataList = arrayListOf<Any>()

    /**
     * The my-songs key adds the current user id, so different users get separate cache entries.
     */
    private val mySongCachePrefix = "SingSubpagePresenter_mysong_"

    private val collabCachePrefix = "SingSubCollabPresenter_"
    private val subpageCachePrefix = "SingSubpagePresenter_"


    override fun start() {}

    fun onDestroy() {
        disposables.clear()
    }

    /**
     * Passing true selects the cache-then-network step and the ad refresh path in fetchData.
     */
    override fun loadMore() {
        viewer.showEmpty()
        fetchData(tab?.url, true)
    }

    override fun refresh() {
        fetchData(callback, false, true)
    }

    /**
     * A null url only stops the refresh indicator. loadMore chooses the cache step and the ad
     * path; isRefresh chooses whether url itself is requested or the tab decides the request.
     */
    private fun fetchData(url: String?, loadMore: Boolean, isRefresh: Boolean = false) {
        if (url != null) {
            // Example: a collab fragment with tab key "pop" gives "SingSubCollabPresenter_pop",
            // while key "my_songs" with user id 42 gives "SingSubpagePresenter_mysong_42" in
            // either fragment type.
            val cacheKey = if (viewer is CollabSubpageFragment) { //合唱子页使用单独的缓存前缀
                if (tab?.key == "my_songs") {
                    "$mySongCachePrefix${UserManager.getCurrentUserId()}"
                } else {
                    "$collabCachePrefix${tab?.key}"
                }
            } else {
                if (tab?.key == "my_songs") {
                    "$mySongCachePrefix${UserManager.getCurrentUserId()}"
                } else {
                    "$subpageCachePrefix${tab?.key}"
                }
            }
            val sub = object : ApiSubscriber<Pair<ListEntity<out Parcelable>, Any?>>() {
                override fun onData(t: Pair<ListEntity<out Parcelable>, Any?>) {
                    viewer.showLoading()
                    val bean = t.first
                    // Other ListEntity types leave callback at its previous value.
                    if (bean is RecordEntity) {
                        callback = bean.callback
                    } else if (bean is SongEntity) {
                        callback = bean.callback
                    }
                    // With loadMore the held list is replaced by the new page; otherwise the new
                    // items are appended to it.
                    if (loadMore && dataList.size > 0) {
                        dataList.clear()
                    }
                    val list = bean.list
                    list?.let { data ->
                        dataList.addAll(data)
                        if (dataList.isNotEmpty()) {
                            // Ads are only inserted into a non-empty list, with loadMore passed as
                            // the flag.
                            adManager?.insertAds(dataList, loadMore)
                        }
                    }
                    viewer.showItems(dataList)
                }

                override fun showError(code: Int, message: String) {
                    viewer.showLoading()
                    viewer.showError(message)
                    Logger2.d(tag, "${tab?.name} onApiError, $code: $message")
                }

                override fun onNetworkError() {
                    viewer.showLoading()
                    viewer.hideLoading()
                    Logger2.d(tag, "${tab?.name} onNetError")
                }

                override fun onFinish() {
                    viewer.setRefreshing3(!TextUtils.isEmpty(callback))
                    Logger2.d(tag, "${tab?.name} onFinish")
                }
            }

            //插入广告
            if (loadMore) adManager?.refresh({ isFirst -> //是否初次加载
                if (!dataList.isEmpty()) {
                    // The ad result is put into the current list, which is redrawn only when
                    // insertAds returns true.
                    if (adManager?.insertAds(dataList, isFirst) == true) {
                        viewer.showItems(dataList)
                    }
                }
            }, AppendAdsLoginCheck)
            else {
                // Same as the refresh path but through loadPrevious, with its own login check
                // object.
                adManager?.loadPrevious({ isFirst -> //是否初次加载
                    if (!dataList.isEmpty()) {
                        if (adManager?.insertAds(dataList, isFirst) == true) {
                            viewer.showItems(dataList)
                        }
                    }
                }, RefreshAdsLoginCheck)
            }

            // When isRefresh is false the url argument is not passed on; buildLibraryRequest works
            // from the tab alone.
            val single = (if (isRefresh) {
                httpClient.fetchSingSubpage(url)
            } else {
                buildLibraryRequest()
            }).compose(RxCache.passThroughTransformer<LibraryBean>())
            val request =
                if (loadMore) {
                    // The cached LibraryBean is stored and read under cacheKey, and the TypeToken
                    // gives its type for deserializing.
                    single.compose(RxCache.cacheThenNetworkTransformer<LibraryBean>(cacheKey, object : TypeToken<LibraryBean>() {}.type))
                } else {
                    single
                }
            // Responses whose container type is neither SONG nor RECORD are dropped, so the
            // subscriber gets no onData for them.
            request
                .filter { it.containerType == ContainerType.SONG || it.containerType == ContainerType.RECORD }
                .map { bean -> if (bean.containerType == ContainerType.SONG) LibraryMapper.toSongEntity(bean) else LibraryMapper.toRecordEntity(bean) }
                .map<Pair<ListEntity<out Parcelable>, Any?>> { Pair(it, null) }
                .subscribe(sub)

            // Kept so that onDestroy can dispose of requests still running.
            disposables.add(sub.getDisposable())
        } else {
            viewer.setRefreshing3(false)
        }
    }


    private fun buildLibraryRequest(): Observable<LibraryBean> {
        // "my_songs" and "collab" use their own endpoints; any other key, including a null tab,
        // requests the subpage URL built by getTabLoadUrl.
        return when (tab?.key) {
            "my_songs" -> {
                httpClient.fetchSingMySongs(UserManager.getCurrentUserId())
            }
            "collab" -> {
                httpClient.fetchSingCollab()
            }
            else -> {
                httpClient.fetchSingSubpage(getTabLoadUrl())
            }
        }
    }

    var tab: TabBean? = null
        set(value) {
            // The ad page is set before the field is stored, from the lowercased tab key, for
            // example "Recommend" becomes "recommend".
            adManager?.setPage(String.format(NativeAdPage.SING_PAGE.key, value?.key?.lowercase(Locale.getDefault())))
            field = value
        }

    private fun getTabLoadUrl(): String? {
        var adSongId: String? = tab?.url
        // Example: url "list?x=1" with a stored id "7" becomes "list?x=1&song_id=7", and "list"
        // becomes "list?song_id=7"; the id is then cleared, so it is appended only once and only
        // on the Recommend tab.
        if (recommendTabKey.equals(tab?.key) && adSongId != null && AppPreferences.adSongId.length > 0) {
            //追加song_id参数，并清空已使用的id
            if (adSongId.contains("?")) {
                adSongId += "&song_id=" + AppPreferences.adSongId
            } else {
                adSongId += "?song_id=" + AppPreferences.adSongId
            }
            AppPreferences.adSongId = ""
        }
        return adSongId
    }

    /**
     * 刷新广告
     */
    fun refreshAds() {
        // Hands every ad held by the inserter to releaseAll without redrawing the list.
        adManager?.releaseAll()
    }

    /**
     * 显示广告
     */
    fun showAds() {
        // Asks the inserter to load again; the result is put into the current list, which is
        // redrawn only when insertAds returns true.
        adManager?.retryLoad({ isShow -> //是否显示
            if (!dataList.isEmpty()) {
                if (adManager?.insertAds(dataList, isShow) == true) {
                    viewer.showItems(dataList)
                }
            }
        }, ShowAdsLoginCheck)

    }


    /**
     * 检测Adapter为空后的逻辑
     */
    fun checkEmpty() {
        if (dataList.isNotEmpty()) {
            if (hasMore) {

            }
        }
    }

    /**
     * This and the next two objects each return UserManager.isLogin(), one object per ad call.
     */
    private object ShowAdsLoginCheck : () -> Boolean {
        override fun invoke(): Boolean {
            return UserManager.isLogin()
        }
    }

    private object AppendAdsLoginCheck : () -> Boolean {
        override fun invoke(): Boolean {
            return UserManager.isLogin()
        }
    }

    private object RefreshAdsLoginCheck : () -> Boolean {
        override fun invoke(): Boolean {
            return UserManager.isLogin()
        }
    }
}
