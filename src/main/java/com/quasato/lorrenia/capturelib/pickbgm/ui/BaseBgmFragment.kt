package com.quasato.lorrenia.capturelib.pickbgm.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lorrenia.common.view.ContentContainer
import com.lorrenia.framework.fragment.BaseFragment3
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.showToast
import com.quasato.lorrenia.capturefacade.CaptureCallback
import com.quasato.lorrenia.capturefacade.bean.CaptureAudioModel
import com.quasato.lorrenia.capturelib.R
import com.quasato.lorrenia.capturelib.pickbgm.adapter.NoMoreDataAdapter
import com.quasato.lorrenia.capturelib.pickbgm.adapter.SongAdapter
import com.quasato.lorrenia.capturelib.pickbgm.adapter.SongAdapter.SongModel
import com.quasato.lorrenia.capturelib.pickbgm.contract.BgmBasePresenter
import com.quasato.lorrenia.capturelib.pickbgm.contract.BgmPlayView
import com.quavarex.lego.c_2

/**
 * A list of recordings whose music can be picked (a music picker tab, the search results). A tap on
 * a row plays its music and offers the row's actions; "use" (and the video action) downloads the
 * music with its lyrics and hands it on through [returnBgmResult]. The list loads page by page from
 * the presenter that [getPresenter] makes, when the page is first seen ([isLazyLoad]) or when the
 * subclass calls [loadData].
 */
abstract class BaseBgmFragment : BaseFragment3(), BgmPlayView, SongAdapter.SongActionListener {

    protected val listView: ContentContainer by bindView(R.id.cc_container_capturelib_fragment_bgm_list)
    private val recyclerView: RecyclerView by bindView(R.id.rv_content_capturelib_fragment_bgm_list)
    private val refreshLayout: SwipeRefreshLayout by bindView(R.id.srl_refresh_capturelib_fragment_bgm_list)

    val adapter: c_2 by lazy { createLegoConfig() }

    /** The row picked last (the one whose music plays); a tap on it again does nothing. */
    val dataList = ArrayList<SongModel>()

    private var switchStartTime = 0L

    /** Made once, from [getPresenter]. */
    private val listPresenter: BgmBasePresenter by lazy { getPresenter() as BgmBasePresenter }

    /** Makes this list's presenter (a [BgmBasePresenter]); called once. */
    abstract fun getPresenter(): BasePresenter<*>

    /** Hands on the music picked (downloaded, with its lyrics). */
    abstract fun returnBgmResult(model: CaptureAudioModel)

    fun currentPresenter(): BgmBasePresenter = listPresenter

    /** Whether the list loads by itself when it is first seen. */
    open fun isLazyLoad(): Boolean = true

    open fun isPullRefreshEnabled(): Boolean = true

    open fun getLayoutId(): Int = R.layout.capturelib_fragment_bgm_list

    /** The list's rows: recordings, and the end-of-list note. */
    open fun createLegoConfig(): c_2 = c_2().apply {
        a(SongAdapter(this@BaseBgmFragment))
        a(NoMoreDataAdapter())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listPresenter.attachView(this)
        val layoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // The next page is asked for when the last row comes into view.
                if (dy > 0 && listPresenter.hasMore && layoutManager.findLastVisibleItemPosition() >= adapter.itemCount - 1) {
                    listPresenter.requestData(false)
                }
            }
        })
        refreshLayout.isEnabled = isPullRefreshEnabled()
        refreshLayout.setOnRefreshListener { listPresenter.requestData(true) }
        listView.setWarningClickListener(View.OnClickListener { loadData() })
    }

    override fun onLazyLoad(isInit: Boolean) {
        if (isInit && isLazyLoad()) {
            loadData()
        }
    }

    /** Loads the list from its first page. */
    fun loadData() {
        listPresenter.requestData(true)
    }

    override fun onResume() {
        super.onResume()
        listPresenter.resume()
    }

    override fun onPause() {
        listPresenter.pause()
        super.onPause()
    }

    override fun onDestroyView() {
        listPresenter.detachView(false)
        super.onDestroyView()
    }

    // The list (ListView)

    override fun addItem(item: Any) {
        adapter.a(item)
    }

    override fun onExtraItems(items: List<Any>) {
    }

    override fun showItems(items: List<Any>, hasMore: Boolean) {
        listView.showContent()
        refreshLayout.isRefreshing = false
        if (hasMore || items.isEmpty()) {
            adapter.b(items)
        } else {
            adapter.b(items + NoMoreDataAdapter.NoMoreDataModel().apply {
                text = ResourceUtils.getString(R.string.capture_bgm_no_more)
            })
        }
    }

    override fun onRequestFinished(isRefresh: Boolean, vararg args: Any) {
    }

    override fun showErrorMessage(error: String) {
        if (listPresenter.isDataEmpty) {
            listView.showError(error)
        }
    }

    override fun showLoadMoreError(error: String) {
        showToast(error)
    }

    override fun showLoading() {
        listView.showLoading()
    }

    override fun showNetworkError() {
        if (listPresenter.isDataEmpty) {
            listView.showNetworkError(ResourceUtils.getString(R.string.network_error))
        }
    }

    override fun showEmpty() {
        listView.showEmpty()
    }

    override fun hideLoading() {
        refreshLayout.isRefreshing = false
        listView.hideLoading()
    }

    // Playing (BgmPlayView)

    override fun onPlayStarted(bgm: SongModel?) {
        bgm ?: return
        bgm.preparing = false
        bgm.playing = true
        adapter.notifyDataSetChanged()
        if (switchStartTime > 0L) {
            onItemSwitchStart(bgm, System.currentTimeMillis() - switchStartTime)
            switchStartTime = 0L
        }
    }

    override fun onPlayBuffering(bgm: SongModel?) {
        bgm ?: return
        bgm.preparing = true
        adapter.notifyDataSetChanged()
    }

    override fun onPlayCompleted(bgm: SongModel?) {
        bgm ?: return
        bgm.playing = false
        adapter.notifyDataSetChanged()
    }

    override fun onPlayDuration(bgm: SongModel?, duration: Long) {
    }

    // The rows (SongAdapter.SongActionListener)

    override fun onBind(model: SongModel) {
        onItemShow(model)
    }

    override fun onShown(model: SongModel) {
        onUseShootShow(model)
    }

    override fun onSelected(model: SongModel) {
        onCheckVideoShow(model)
    }

    override fun onItemClick(bgmSongModel: SongModel) {
        onItemClicked(bgmSongModel)
    }

    override fun onSingClick(model: SongModel) {
        onUseShootClick(model)
        onItemButtonClicked(model)
        pick(model)
    }

    override fun onVideoClick(songModel: SongModel) {
        onCheckVideoClick(songModel)
        onItemButtonClicked(songModel)
        pick(songModel)
    }

    override fun onMoreClick(bgmSongModel: SongModel) {
        onItemButtonClicked(bgmSongModel)
    }

    /** A row was tapped: its music plays and its actions show; the row played before stops. */
    open fun onItemClicked(model: SongModel?) {
        model ?: return
        dataList.forEach {
            it.playing = false
            it.preparing = false
            it.showPlaying = false
            it.showAction = false
        }
        dataList.clear()
        dataList.add(model)
        model.showPlaying = true
        model.showAction = true
        model.preparing = true
        switchStartTime = System.currentTimeMillis()
        adapter.notifyDataSetChanged()
        listPresenter.playBgm(model)
        onItemPlayToggled(model)
    }

    /** Downloads the row's music and lyrics, then hands the music on. */
    private fun pick(model: SongModel) {
        listPresenter.stopBgm()
        val urls = listOf(model.bgmUrl ?: "", model.song?.lyric_url ?: "")
        BgmDownloadDialog.create(model.id, urls, object : CaptureCallback {
            override fun onSuccess(paths: List<String>) {
                returnBgmResult(CaptureAudioModel(paths[0]).apply {
                    id = model.id.toLongOrNull() ?: 0L
                    name = model.song?.title
                    author = model.singer
                    duration = model.duration
                    model.song?.id?.toLongOrNull()?.let { subId = it }
                    lyricPath = paths.getOrNull(1)
                    coverUrl = model.cover
                    isVideoFile = model.video == true
                    trimStartTime = model.lyricOffset
                    idBusinessType = 0
                })
            }

            override fun onError(msg: String) {
                showToast(msg)
            }
        }).show(childFragmentManager, BgmDownloadDialog::class.java.simpleName)
    }

    // Hooks for the subclasses' event logs

    /** A row was bound (shown). */
    open fun onItemShow(item: SongModel?) {
    }

    /** A row's "use" action was shown. */
    open fun onUseShootShow(item: SongModel?) {
    }

    /** A row's video action was shown. */
    open fun onCheckVideoShow(item: SongModel?) {
    }

    open fun onUseShootClick(item: SongModel?) {
    }

    open fun onCheckVideoClick(item: SongModel?) {
    }

    /** Any of a row's buttons was tapped. */
    open fun onItemButtonClicked(model: SongModel?) {
    }

    /** A row's music was started or stopped. */
    open fun onItemPlayToggled(model: SongModel?) {
    }

    /** A row's music started loadingTime ms after the row was tapped. */
    open fun onItemSwitchStart(model: SongModel?, loadingTime: Long) {
    }
}
