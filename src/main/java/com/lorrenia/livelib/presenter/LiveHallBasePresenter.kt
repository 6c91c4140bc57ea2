package com.lorrenia.livelib.presenter

import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.livelib.bean.LiveDataBean.LiveData
import com.lorrenia.livelib.contract.LiveHallContract
import com.lorrenia.livelib.event.LiveModelPosition
import com.lorrenia.quasato.live.model.LiveModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * A live hall page's presenter: loads the lives of its category a page at a time (refresh starts
 * again at the first page), keeps the page's rows and hands them to the view, and shows a live's
 * change that the hall posts.
 */
abstract class LiveHallBasePresenter(
    protected val categoryID: String,
    protected val view: LiveHallContract.CategoryView,
    protected val source: String?
) : LiveHallContract.CategoryPresenter {

    private val rows = ArrayList<Any>()
    private val disposables = CompositeDisposable()
    private var page = FIRST_PAGE
    private var loading = false
    private var loadSeq = 0
    private var lastPageSize = 0
    protected var isPrimaryPage = false
    protected var isVisibleToUser = false

    protected val isEmpty: Boolean
        get() = rows.isEmpty()

    init {
        disposables.add(RxBus.getInstance().toObservable(LiveModelPosition::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onLiveEvent(it) }, { }))
    }

    /** The lives of page [page] of this category. */
    abstract fun loadLiveData(page: Int): Observable<LiveData>

    /** Whether a page after the last one loaded may hold more lives. */
    open fun hasMore(): Boolean = lastPageSize >= PAGE_SIZE

    fun dataList(): MutableList<Any> = rows

    fun setItems(items: List<Any>) {
        view.setItems(ArrayList(items), 0)
    }

    /** Makes a list's lives ready to show: each keeps its place in the list (the room's logs report it). */
    fun prepareLives(lives: ArrayList<LiveModel>) {
        lives.forEachIndexed { index, live -> live.index = index }
    }

    /** Shows a loaded page: the first page replaces the rows, a later one adds to them. */
    open fun updateData(data: LiveData?): Boolean {
        val lives = data?.lives ?: return false
        if (page == FIRST_PAGE) rows.clear()
        lives.forEachIndexed { index, live -> live.index = rows.size + index }
        rows.addAll(lives)
        setItems(rows)
        return true
    }

    /** A live of the hall changed (its room posted it): the row at its position shows it anew. */
    open fun onLiveEvent(event: LiveModelPosition) {
        val model = event.liveModel ?: return
        updateLive(model, event.position)
    }

    fun updateLive(model: LiveModel, position: Int) {
        if (position in rows.indices && (rows[position] as? LiveModel)?.live_id == model.live_id) {
            rows[position] = model
            view.setItems(ArrayList(rows), position)
        }
    }

    override fun refresh() {
        page = FIRST_PAGE
        load()
    }

    override fun loadMore() {
        if (loading || !hasMore()) return
        page++
        load()
    }

    override fun setPrimary(primary: Boolean) {
        isPrimaryPage = primary
    }

    override fun setUserVisible(isVisibleToUser: Boolean) {
        this.isVisibleToUser = isVisibleToUser
    }

    open fun onPause() {}

    private fun load() {
        loading = true
        val first = page == FIRST_PAGE
        val seq = ++loadSeq
        disposables.add(loadLiveData(page).observeOn(AndroidSchedulers.mainThread()).subscribe({ data ->
            if (seq != loadSeq) { if (!first) view.onLoadComplete(); return@subscribe }
            loading = false
            lastPageSize = data.lives?.size ?: 0
            updateData(data)
            view.setHasMoreData(hasMore())
            if (first) view.onRefreshComplete() else view.onLoadComplete()
            if (rows.isEmpty()) view.onLoadError(2, null)
        }, { error ->
            if (seq != loadSeq) { if (!first) view.onLoadComplete(); return@subscribe }
            loading = false
            if (!first) page--
            if (first) view.onRefreshComplete() else view.onLoadComplete()
            view.onLoadError(1, error.message)
        }))
    }

    companion object {
        const val FIRST_PAGE = 1
        const val PAGE_SIZE = 20
    }
}
