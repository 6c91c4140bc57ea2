/*
 * Drives a paged trend list: rows live in mModels, the first page comes from the subclass's
 * getDataObservable (optionally through RxCache), and later pages are fetched with the
 * server-supplied callback token through fetchTrendMore. Every change reaches the view through
 * notifyModelChanged, which sends a copy of mModels with a loading-more or no-more footer row
 * added. attachView must run first, because it builds the TrendLoadController over the same list
 * and subscribes to the bus events that remove a tip row, reload after a user check, or expand a
 * split-line row. Subclasses supply the request path, the data observable and the lifecycle
 * provider, and may override the paging token and the load hooks.
 */
package com.lorrenia.quasato.trend.adapter2

import android.webkit.URLUtil
import com.lorrenia.common.component.LoadingItemComponent
import com.lorrenia.common.component.NoMoreDataComponent
import com.lorrenia.framework.App
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.network.model.TrendSecondTransFormer
import com.lorrenia.framework.utils.NetworkUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.utils.showToast
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.ext.getSafe
import com.lorrenia.framework.utils.ext.isNullOrEmpty
import com.lorrenia.live.module.effect.EffectManager
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.event.FlagEvent
import com.lorrenia.quasato.general.contentlanguage.LanguagePlaceholder
import com.lorrenia.quasato.general.event.UserModelHolder
import com.lorrenia.quasato.profile.badge.ProfileNobleInfo
import com.lorrenia.quasato.trend.bean.TrendBaseTweetViewModel
import com.lorrenia.quasato.trend.bean.TrendClickSplitLineViewModel
import com.lorrenia.quasato.trend.bean.TrendDataNumViewModel
import com.lorrenia.quasato.trend.bean.TrendResponseModel
import com.lorrenia.quasato.trend.dialog.TrendLoadController
import com.lorrenia.quasato.trend.page.TrendLifecycleProvider
import com.lorrenia.quasato.trend.tweetaction.PageEvent
import com.lorrenia.quasato.trend.tweetaction.TagHolder
import com.lorrenia.quasato.trend.tweetaction.TrendSplitLineEvent
import com.lorrenia.quasato.user.UserManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Tabe 基类Presenter
 */

abstract class TrendBaseListPresenter : TrendContract.TrendListPresenter() {
    /**
     * Created in attachView and released and nulled in detachView, so it exists only while a view
     * is attached.
     */
    private var loadController: TrendLoadController? = null
    /**
     * Blocks re-entry into loadData(Boolean); it is cleared only in that request's onFinish, and
     * hasMore returns its negation.
     */
    private var loading: Boolean = false
    /**
     * Blocks overlapping page requests; it is set before the request and cleared in onFinish, on
     * an empty token, or by a first-page reload.
     */
    private var loadingMore: Boolean = false
    /**
     * Kept so that a first-page reload can dispose a page request that is still running, before
     * that request appends rows to a list about to be cleared.
     */
    private var loadMoreSubscription: Disposable? = null
    protected var transformer: TrendSecondTransFormer? = null
    /**
     * Paging token from the latest response; a null or blank value means no further page, which
     * makes hasMore2 false and the footer show no-more.
     */
    protected var callback: String? = ""
    /**
     * The one backing list of rows; the load controller receives this same instance, and getItems
     * hands it out directly.
     */
    protected val mModels: ArrayList<Any> by lazy { arrayListOf<Any>() }
    protected val mLoadingMoreModel by lazy { LoadingItemComponent.Model(ResourceUtils.getString(R.string.load_more)) }
    protected val mNoMoreModel by lazy { NoMoreDataComponent.Model(ResourceUtils.getString(R.string.no_more_data)) }
    protected val mHttpClient by lazy { QuasaToApplication.getApplicationComponent().api() }
    /**
     * Tweet id of the first tweet row after the previous full load, used to tell when a refresh
     * brought nothing new.
     */
    private var lastTweetId: String = ""
    /**
     * Copied from each full-load response and reset to 0 when the load fails or returns nothing
     * while no rows are shown.
     */
    var postNum: Int? = 0

    companion object {

    }

    override fun attachView(viewer: TrendContract.TrendView) {
        super.attachView(viewer)
        loadController = TrendLoadController(mModels, object : TrendLoadController.TrendLoadControllerCallback {
            override fun onModelChanged() {
                notifyModelChanged()
            }

            override fun onContent(model: Any) {
                viewer.showContent(model)
            }

            override fun onEmpty() {
                viewer.showEmpty()
            }

            override fun onTabIndicator(show: Boolean, num: Int) {
                viewer.showTabIndicator(show, num)
            }

            override fun onMessage(message: String) {

            }
        })
        loadController?.start()
        addDisposable(RxBus.getInstance().toObservable(TagHolder::class.java).subscribe({
            // Removes at most one row: the first TrendDataNumViewModel (the kind of row
            // createTipModel adds at index 0), and only when its id equals the event's tag.
            val idx = mModels.indexOfFirst { item -> item is TrendDataNumViewModel }
            if (idx >= 0 && idx < mModels.size) {
                val model = mModels.getSafe(idx) as? TrendDataNumViewModel
                if (model?.id == it.tag) {
                    mModels.removeAt(idx)
                    notifyModelChanged()
                }
            }
        }))
        // This event and the next two all call setRefreshEnabled(false), which checks the user and
        // then reloads with cache2 false.
        addDisposable(RxBus.getInstance().toObservable(UserModelHolder::class.java).subscribe {
            setRefreshEnabled(false)
        })
        addDisposable(RxBus.getInstance().toObservable(ProfileNobleInfo::class.java).subscribe {
            this@TrendBaseListPresenter.setRefreshEnabled(false)
            EffectManager.getInstance().loadUserEffects()
        })
        // Only this event and the split-line event are moved to the main thread; the others run on
        // whatever thread posts them.
        addDisposable(RxBus.getInstance().toObservable(LanguagePlaceholder::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe({
            this@TrendBaseListPresenter.setRefreshEnabled(false)
        }))
        addDisposable(RxBus.getInstance().toObservable(TrendSplitLineEvent::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe({ event ->
            viewer.showContent(event.model)
            // The row is shown at once; membership is then checked on the io scheduler, and the
            // chosen action runs back on the main thread. A row no longer in mModels, for example
            // after a refresh replaced the list, gets no action.
            Schedulers.io().scheduleDirect {
                if (mModels.contains(event.model)) {
                    AndroidSchedulers.mainThread().scheduleDirect {
                        // Three outcomes: a network URL as callback triggers a user check and then
                        // an in-place expansion; otherwise a non-empty link is opened through
                        // UrlRouter; otherwise a PageEvent for the event's page is posted and the
                        // view shows empty.
                        if (URLUtil.isNetworkUrl(event.model.callback)) {
                            verifyThenExpand(event.model, event.position)
                        } else {
                            if (!event.model.link.isNullOrEmpty()) {
                                UrlRouter.openUrlForResult(App.INSTANCE, event.model.link)
                            } else {
                                RxBus.getInstance().post(PageEvent(event.page))
                                viewer.showEmpty()
                            }
                        }

                    }
                }
            }
        }))
    }


    /**
     * Ignores its flag as a view setting: it loads the user, and only when that yields true does
     * it call loadData with the flag passed on as cache2.
     */
    override fun setRefreshEnabled(enabled: Boolean) {
        val userSubscriber = object : ApiSubscriber<Boolean>() {
            override fun onData(data: Boolean) {
                if (data) {
                    loadData(enabled)
                }
            }

            override fun showError(errorCode: Int, errorMsg: String?) {
                var msg = errorMsg
                if (msg.isNullOrEmpty()) {
                    msg = ResourceUtils.getString(R.string.tip_unknown_error)
                }
                showToast(msg)
            }

            override fun onNetworkError() {
                showToast(R.string.network_error_toast)
            }

            override fun onFinish() {

            }
        }
        UserManager.loadUser(false).compose(RxCache.passThroughTransformer()).subscribe(userSubscriber)
        addDisposable(userSubscriber.disposable)
    }

    //加载数据
    fun loadData(cache2: Boolean) {
        // A second call while a first-page load is running is dropped, not queued.
        if (loading) {
            return
        }
        loading = true
        // Clearing the token makes a page request made during the reload report no more data.
        callback = null
        if (loadMoreSubscription?.isDisposed == false) {
            loadMoreSubscription?.dispose()
        }
        // Cleared here directly, so paging can start again once the reload has put a new token in
        // place.
        loadingMore = false
        RxBus.getInstance().post(FlagEvent(false))
        if (!hasModels()) {
            view?.showLoadingComplete()
        }
        val subscriber = object : ApiSubscriber<Pair<List<Any>, TrendSecondTransFormer>>() {
            override fun onData(responseModel: Pair<List<Any>, TrendSecondTransFormer>) {
                transformer = responseModel.second
                val models = responseModel.first
                callback = responseModel.second.callback
                postNum = responseModel.second.postNum
                // An empty response onto an empty list only redraws (no footer, because there are
                // no rows) and returns before onDataLoaded and onLoadFinished. An empty response
                // onto a filled list falls through and clears it.
                if (models.isNullOrEmpty() && !hasModels()) {
                    notifyModelChanged()
                    postNum = 0
                    return
                }
                mModels.clear()
                appendModels(models)
                if (hasModels()) {
                    // With rows present and non-empty tips, the tip goes first: 3 tweets plus tips
                    // give [tip, t1, t2, t3].
                    val tips = createTipModel(transformer?.tips)
                    if (tips != null) {
                        mModels.add(0, tips)
                    }
                    view?.hideEmpty()
                    updateLastTweetId(mModels)
                }
                onDataLoaded()
                // Redraws without animation after a full replacement.
                notifyModelChanged(false)
                view?.showRetry()
                onLoadFinished(true, "success")
            }

            override fun onFinish() {
                view?.hideProgress()
                loading = false
            }

            // A full-page error replaces the list only when nothing is shown yet; the toast
            // appears either way.
            override fun showError(errorCode: Int, message: String) {
                if (!hasModels()) {
                    postNum = 0
                    view?.showError(ResourceUtils.getString(R.string.trend_no_content_tips), ResourceUtils.getString(R.string.reload))
                }
                showToast(ResourceUtils.getString(R.string.tip_unknown_error))
                onLoadFinished(false, errorCode.toString() + ":" + message)
            }

            // The full-page network error appears only when no rows are shown, and unlike
            // showError this path shows no toast.
            override fun onNetworkError() {
                if (!hasModels()) {
                    postNum = 0
                    view?.showNetWorkError(ResourceUtils.getString(R.string.network_error), ResourceUtils.getString(R.string.reload))
                }
                onLoadFinished(false, "onNetError")
            }
        }
        var dataObservable = getDataObservable()
        // With cache2, the observable goes through RxCache.cacheWithToast, keyed by the request
        // path and given the current network state and an error text; otherwise the plain
        // observable is passed to RxCache.saveNetworkResult under the same path.
        if (cache2) {
            dataObservable = dataObservable.compose(RxCache.cacheWithToast(getRequestPath(), TrendResponseModel::class.java, NetworkUtils.isNetworkAvailable(QuasaToApplication.getAppContext()), ResourceUtils.getString(R.string.network_error)))
        } else {
            RxCache.saveNetworkResult(getRequestPath(), dataObservable)
        }
        // The response reaches the subscriber only after mapping through the subclass's lifecycle
        // provider and RxCache's pass-through transformer.
        dataObservable.map(getLifecycleTransformer()).compose(RxCache.passThroughTransformer()).subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    /**
     * Loads the next page; a call while one is already running is ignored.
     */
    override fun loadData() {
        if (loadingMore) {
            return
        }
        loadingMore = true
        val cb = getCallback2()
        // A null or empty token ends paging with a no-more-data message and frees the flag at
        // once, since no request will reach onFinish.
        if (cb.isNullOrEmpty()) {
            loadingMore = false
            view?.showMessage(ResourceUtils.getString(R.string.no_more_data))
            return
        }
        val rx = object : ApiSubscriber<Pair<List<Any>, TrendSecondTransFormer>>() {
            override fun onData(data: Pair<List<Any>, TrendSecondTransFormer>) {
                // Rows are appended to mModels, the view gets the new items alone through
                // showItems, and then the full list through notifyModelChanged.
                view?.onRefresh4()
                val items = data.first
                // The new token decides the footer: an empty one turns loading-more into no-more
                // on this same redraw.
                callback = data.second.callback
                appendModels(items)
                view?.showItems(items)
                notifyModelChanged()
                view?.showRetry()
            }

            override fun onFinish() {
                loadingMore = false
            }

            // Failures leave the rows and the token unchanged, so the same page can be requested
            // again.
            override fun showError(errorCode: Int, message: String) {
                view?.showMessage(ResourceUtils.getString(R.string.tip_unknown_error))

            }

            override fun onNetworkError() {
                view?.showMessage(ResourceUtils.getString(R.string.network_error))
            }
        }
        mHttpClient.fetchTrendMore(cb).map(getLifecycleTransformer()).compose(RxCache.passThroughTransformer()).subscribe(rx)
        addDisposable(rx.disposable)
        loadMoreSubscription = rx.disposable
    }

    /**
     * Supplies the token used for the next page; subclasses may replace it.
     */
    open protected fun getCallback2(): String? {
        return callback
    }

    /**
     * Expands the split line only when the user load yields true; errors show a toast, with a
     * generic text when no message is given.
     */
    private fun verifyThenExpand(model: TrendClickSplitLineViewModel, position: Int) {
        val userSubscriber = object : ApiSubscriber<Boolean>() {
            override fun onData(data: Boolean) {
                if (data) {
                    expandSplitLine(model, position)
                }
            }

            override fun showError(errorCode: Int, errorMsg: String?) {
                var msg = errorMsg
                if (msg.isNullOrEmpty()) {
                    msg = ResourceUtils.getString(R.string.tip_unknown_error)
                }
                showToast(msg)
            }

            override fun onNetworkError() {
                showToast(R.string.network_error_toast)
            }

            override fun onFinish() {
            }
        }
        UserManager.loadUser(false).compose(RxCache.passThroughTransformer()).subscribe(userSubscriber)
        addDisposable(userSubscriber.disposable)
    }

    /**
     * The fetched items replace the split-line row where it stands when they arrive; once a
     * refresh has replaced the list, the row is gone and they are dropped.
     */
    private fun expandSplitLine(model: TrendClickSplitLineViewModel, position: Int) {
        // Returns quietly on an empty token, leaving the row's isLoading as it is.
        if (model.callback.isNullOrEmpty()) return
        val subscriber = object : ApiSubscriber<Pair<List<Any>, TrendSecondTransFormer>>() {
            override fun onData(data: Pair<List<Any>, TrendSecondTransFormer>) {
                val items = data.first
                val index = mModels.indexOf(model)
                if (index < 0) return
                mModels.removeAt(index)
                // The items take the row's slot: a row at index 4 replaced by 3 items fills 4 to
                // 6, and every later row moves down by 2.
                mModels.addAll(index, items)
                notifyModelChanged()
            }

            override fun showError(errorCode: Int, message: String) {
                // On failure the row is redrawn with isLoading false and a toast is shown.
                model.isLoading = false
                view?.showContent(model)
                showToast(ResourceUtils.getString(R.string.tip_unknown_error))
            }

            override fun onNetworkError() {
                model.isLoading = false
                view?.showContent(model)
                showToast(ResourceUtils.getString(R.string.network_error))
            }

            override fun onFinish() {
            }
        }
        mHttpClient.fetchTrendMore(model.callback).map(getLifecycleTransformer()).compose(RxCache.passThroughTransformer()).subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }


    /**
     * Returns null for null or empty tips, so no tip row is added.
     */
    private fun createTipModel(tips: String?): Any? {
        if (tips.isNullOrEmpty()) {
            return null
        }
        val mode = TrendDataNumViewModel()
        mode.content = tips
        return mode
    }

    /**
     * Only the first TrendBaseTweetViewModel counts. If its id matches the previous load (say "t9"
     * twice), the view's refresh is stopped and the stored id stays; otherwise the new id (or ""
     * when it has none) is stored.
     */
    private fun updateLastTweetId(models: List<Any>?) {
        val item = models?.firstOrNull {
            return@firstOrNull it is TrendBaseTweetViewModel
        }
        if (item != null) {
            val m = (item as TrendBaseTweetViewModel)
            if (lastTweetId == m.tweetId) {
                view?.stopRefresh()
                return
            } else {
                lastTweetId = m.tweetId ?: ""
            }
        }

    }

    private fun appendModels(models: List<Any>) {
        mModels.addAll(models)
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller reach mModels.
     */
    override fun getItems(): List<Any> {
        return mModels
    }

    /**
     * The controller is released before the base class detaches the view.
     */
    override fun detachView(releaseThisView: Boolean) {
        loadController?.release()
        loadController = null
        super.detachView(releaseThisView)
    }

    /**
     * The view receives a new list, so footer rows never enter mModels. Ten rows with token "abc"
     * give 11 items ending in loading-more; a token of " " trims to empty, so the same ten rows
     * end in no-more; no rows and no token give an empty list.
     */
    override fun notifyModelChanged(executeAnimal: Boolean) {
        val result = arrayListOf<Any>()
        result.addAll(mModels)
        if (hasMore2()) {
            result.add(mLoadingMoreModel)
        } else {
            if (hasModels()) {
                result.add(mNoMoreModel)
            }
        }

        view?.appendItems(result, executeAnimal)
    }

    abstract fun getLifecycleTransformer(): TrendLifecycleProvider

    /** The key of the tab this list belongs to. */
    open fun getTabKey(): String = getTopicId()

    /**
     * Uses Kotlin's locale-invariant lowercase(), so a tab key of "News" gives the page name
     * "trend_news".
     */
    open fun getLowerCaseTabKey(): String = getTabKey().lowercase()

    /** The list's page in the logs, as its tab names it ("trend_<tab key>"). */
    override fun getPageName(): String = "trend_${getLowerCaseTabKey()}"

    /**
     * Reads the current source from StateManager, with "" when none is set.
     */
    override fun getSourceName(): String = StateManager.getInstance().getCurrentSource() ?: ""

    abstract protected fun getRequestPath(): String
    abstract protected fun getDataObservable(): Observable<TrendResponseModel>

    override fun getViewClass(): Class<*> {
        return TrendContract.TrendView::class.java
    }

    /**
     * True whenever no first-page load is running, whatever the token; the footer relies on
     * hasMore2 instead.
     */
    override fun hasMore(): Boolean {
        return !loading
    }

    open fun hasMore2(): Boolean {
        return !callback?.trim().isNullOrEmpty()
    }


    /**
     * Hook called after a full load with (true, "success"), (false, "code:message") or (false,
     * "onNetError"); it is not called on the early return for an empty response.
     */
    open fun onLoadFinished(loaded: Boolean, errorMsg: String) {}

    protected fun hasModels(): Boolean {
        return mModels.isNotEmpty()
    }

    /**
     * Hook called after a full load has rebuilt mModels and added any tip row, just before the
     * redraw.
     */
    protected open fun onDataLoaded() {

    }
}
