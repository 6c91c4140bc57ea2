/*
 * Adapts SearchSong-backed models into song rows of a search result list, each with two tap
 * targets: the whole row and its mBtSing button. The bind override tags both views with the model
 * and binds the holder with keyword and sourceType. Listeners installed once at creation read that
 * tag back, record a search_result event, request LogManager.uploadLogAsync and then call the
 * matching OnSongClickListener method. A row's first qualifying bind also records a song_show
 * event, gated by the song's isShow flag. Subclasses supply only the row layout.
 */
package com.lorrenia.quasato.search.adapter2

import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import com.lorrenia.common.view.QuasaToButton
import com.lorrenia.common.view.recyclerview.trace.TraceComponent
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.LogBypassBean
import com.lorrenia.framework.log.LogManager
import com.lorrenia.framework.log.config.LogConfig
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.SearchSong
import com.lorrenia.quasato.search.holder.SearchSongHolder
import com.lorrenia.quasato.search.model.SearchBaseSongModel

/**
 * The base class of [BestSongAdapter]
 */
abstract class BaseSearchSongAdapter<VH : SearchSongHolder, VM : SearchBaseSongModel>(
    private var listener: OnSongClickListener,
    private var keyword: String?,
    private val sourceType: Int
) : TraceComponent<VH, VM>() {

    fun getListener() = listener
    fun getKeyword() = keyword

    override fun a(holder: VH, model: VM) {
        holder.itemView.setTag(R.id.key_model, model)
        // mBtSing's listener receives the button as its view, not itemView, so the button needs
        // its own copy of the model tag or its taps would find no model.
        holder.mBtSing.setTag(R.id.key_model, model)
        holder.bind(model, keyword, sourceType)
    }

    override fun a(parent: ViewGroup): VH {
        val holder = newHolder(parent)
        holder.itemView.setOnClickListener {
            // search_key joins the keyword and LogConfig.lastUploadTime, e.g. "rain" and 1700 give
            // "rain_1700"; a null keyword becomes "null_1700".
            it.getModel(R.id.key_model)?.value?.let { song ->
                CollectionUtils.buildParams(
                    "song_id", song.id,
                    "keyword", keyword,
                    "search_key", "${keyword}_${LogConfig.lastUploadTime}",
                    "recommend", 0,
                    "tab", "all",
                    "index", song.getIndex()
                ).also { params ->
                    LogBypassBean(song.rInfo, "search_result", song.getIndex().toString()).fillMap(params)
                    EventLogger.getInstance().record("search_result", "search_item_song", null, params)
                }
                // The upload is requested right after the event is recorded and before control
                // passes to the listener.
                LogManager.uploadLogAsync()
                listener.onSongClick(song)
            }
        }
        // The sing button records search_item_song_sing instead of search_item_song and calls
        // onSongSingClick; its parameters match the row click exactly.
        holder.mBtSing.listener = object : QuasaToButton.ClickListener {
            override fun onClick(view: View) {
                view.getModel(R.id.key_model)?.value?.let { song ->
                    CollectionUtils.buildParams(
                        "song_id", song.id,
                        "keyword", keyword,
                        "search_key", "${keyword}_${LogConfig.lastUploadTime}",
                        "recommend", 0,
                        "tab", "all",
                        "index", song.getIndex()
                    ).also { params ->
                        LogBypassBean(song.rInfo, "search_result", song.getIndex().toString()).fillMap(params)
                        EventLogger.getInstance().record("search_result", "search_item_song_sing", null, params)
                    }
                    LogManager.uploadLogAsync()
                    listener.onSongSingClick(song)
                }
            }
        }
        return holder
    }

    abstract fun newHolder(parent: ViewGroup): VH

    override fun bindView(holder: VH, item: VM) {
        // isShow is kept on the song object, so rebinding a recycled row for the same song logs
        // nothing further.
        if (!item.value.isShow) {
            val location = IntArray(2)
            holder.itemView.getLocationInWindow(location)
            // Records when the row's top is above visibleTop or its bottom is above visibleBottom;
            // e.g. top 300 with height 200 against visibleBottom 1800 gives 500 < 1800, so isShow
            // is set and song_show is sent.
            if (location[1] < ScreenUtils2.visibleTop() || location[1] + holder.itemView.height < ScreenUtils2.visibleBottom()) {
                item.value.isShow = true
                CollectionUtils.buildParams(
                    "song_id", item.value.id,
                    "index", item.value.getIndex(),
                    "keyword", keyword,
                    "search_key", "${keyword}_${LogConfig.lastUploadTime}",
                    "recommend", 0,
                    "tab", "all"
                ).also { params ->
                    LogBypassBean(item.value.rInfo, "search_result", item.value.getIndex().toString()).fillMap(params)
                    EventLogger.getInstance().recordShow("search_result", "song_show", null, params)
                }
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun View.getModel(@IdRes id: Int): VM? {
        return getTag(id) as VM?
    }

    interface OnSongClickListener {
        fun onSongClick(item: SearchSong)
        fun onSongSingClick(item: SearchSong)
    }
}
