/*
 * Base list fragment for picking songs: pages load through the presenter, and rows show through a
 * LegoAdapter holding SongItemAdapter. Each SongModel carries active, playing, loading and
 * autoPlay flags that follow clicks and playback callbacks. onItemClick either stops playback or
 * hands the item to the presenter and marks it selected. onSongStarted, onSongCompleted and
 * onSongStopped then rewrite the flags across the rows and redraw the whole list. Playback stops
 * on a refresh and when the page is hidden.
 */
package com.lorrenia.recorder.recorderlib.picksong.ui

import com.quavarex.lego.LegoAdapter
import com.lorrenia.framework.utils.NetworkUtil
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ToastUtils
import com.lorrenia.framework.utils.ext.parseUriOrNull
import com.lorrenia.recorder.recorderlib.R
import com.lorrenia.recorder.recorderlib.picksong.adapter.SongItemAdapter
import com.lorrenia.recorder.recorderlib.picksong.presenter.BasePickSongPresenter
import com.lorrenia.recorder.recorderlib.picksong.presenter.PickSongView
import com.lorrenia.quasato.general.list.BaseListFragment
import com.lorrenia.quasato.player.PlayerManager

/**
 * 音乐列表Fragment基础类
 */
abstract class AbstractSongListFragment : BaseListFragment<Any, PickSongView, BasePickSongPresenter>(), SongItemAdapter.OnSongActionListener, PickSongView {

    override val layoutId: Int
        get() {
            return R.layout.recorderlib_fragment_song_list
        }

    /**
     * Holds the refresh flag of the last loadData call, so showItems preloads only after a refresh
     * and not after loading further pages.
     */
    private var userVisible = false
    override fun loadData(refresh: Boolean) {
        if (refresh) {
            presenter.stopPlayback()
        }
        userVisible = refresh
        super.loadData(refresh)
    }

    override fun createAdapter(): LegoAdapter {
        return LegoAdapter().apply {
            a(true)
            c(true)
            register(SongItemAdapter(this@AbstractSongListFragment))
        }
    }

    override fun showItems(items: List<Any>, hasMore: Boolean) {
        super.showItems(items, hasMore)
        // Only SongModel rows whose bgmUrl is present and parses to a Uri are handed to the
        // preload; other rows are dropped.
        if (userVisible) {
            // preload the background music of the shown songs
            PlayerManager.getInstance().preload(items.mapNotNull { (it as? SongItemAdapter.SongModel)?.bgmUrl?.parseUriOrNull() }, 200)
        }
    }

    override fun onItemBound(item: SongItemAdapter.SongModel?) {
    }

    override fun onActionClick(item: SongItemAdapter.SongModel?) {
    }

    override fun onSongStopped(item: SongItemAdapter.SongModel?) {
        clearItemState(item)
    }

    /**
     * Rows are matched by key; a null item compares against null, so rows with a null key would
     * match. Example: a clicked row with playing=false and autoPlay=false ends up active,
     * playing=true and loading=true. Every other row is reset to inactive, not playing and
     * loading.
     */
    private fun updateSelection(item: SongItemAdapter.SongModel?) {
        adapter.items.forEach {
            (it as? SongItemAdapter.SongModel)?.let { model ->
                if (model.key == item?.key) {
                    model.active = true
                    model.playing = !model.playing
                    model.loading = !model.autoPlay
                } else {
                    model.active = false
                    model.loading = true
                    model.playing = false
                }
            }
        }

        adapter.notifyDataSetChanged()
    }

    /**
     * Only the matching row gets autoPlay and active set to true. Loading is cleared on every row.
     */
    override fun onSongStarted(item: SongItemAdapter.SongModel?) {
        adapter.items.forEach {
            (it as? SongItemAdapter.SongModel)?.let { model ->
                model.autoPlay = model.key == item?.key
                model.loading = false
                model.active = model.key == item?.key
            }
        }

        adapter.notifyDataSetChanged()
    }

    /**
     * The finished row goes back to loading, and autoPlay is cleared on all rows. The active and
     * playing flags are left as they were.
     */
    override fun onSongCompleted(item: SongItemAdapter.SongModel?) {
        adapter.items.forEach {
            (it as? SongItemAdapter.SongModel)?.let { model ->
                model.loading = model.key == item?.key
                model.autoPlay = false
            }
        }

        adapter.notifyDataSetChanged()
    }

    override fun onItemClick(item: SongItemAdapter.SongModel?) {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            ToastUtils.showToast(ResourceUtils.getString(R.string.network_error))
            return
        }

        // A row with bgm toggles: if it is playing, playback stops and its flags are cleared;
        // otherwise the presenter receives it and it becomes the selection. A row without bgm
        // stops any playback and is still selected.
        if (item?.hasBgm == true) {
            if (item.playing) {
                presenter.stopPlayback()
                // 手动触发onSongStopped
                onSongStopped(item)
            } else {
                presenter.getCallback(item)
                updateSelection(item)
            }
        } else {
            presenter.stopPlayback()
            updateSelection(item)
        }
    }

    // fragment viewpager切换 停止播放
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        if (!isVisibleToUser) {
            presenter.stopPlayback()
        }
        super.setUserVisibleHint(isVisibleToUser)
    }

    /**
     * Resets only the matching row's active, playing and loading flags. autoPlay and the other
     * rows stay as they are.
     */
    private fun clearItemState(item: SongItemAdapter.SongModel?) {
        adapter.items.forEach {
            (it as? SongItemAdapter.SongModel)?.let { model ->
                if (model.key == item?.key) {
                    model.active = false
                    model.playing = false
                    model.loading = false
                }
            }
        }

        adapter.notifyDataSetChanged()
    }
}
