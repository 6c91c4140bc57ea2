/*
 * Adapts SearchArtist-backed models into artist rows of a search result list and logs what users
 * see and tap. The bind override stores the model as a view tag and passes it, with the keyword,
 * to the holder. The create override installs one click listener per holder that reads that tag
 * back, so a recycled row reports the model last bound to it. Clicks and first showings each
 * record a search_result event with the same parameter keys, and clicks then reach the optional
 * listener. Subclasses supply only the row layout through newHolder.
 */
package com.lorrenia.quasato.search.adapter2

import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import com.lorrenia.common.view.recyclerview.trace.TraceComponent
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.LogBypassBean
import com.lorrenia.framework.log.config.LogConfig
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.SearchArtist
import com.lorrenia.quasato.search.holder.ArtistViewHolder
import com.lorrenia.quasato.search.model.SearchBaseArtistModel

/**
 * The base class of [BestArtistAdapter]
 */
abstract class BaseSearchArtistAdapter<VH : ArtistViewHolder, VM : SearchBaseArtistModel>(
    private val listener: OnArtistClickListener?,
    private var keyword: String?
) : TraceComponent<VH, VM>() {

    fun getListener() = listener
    fun getKeyword() = keyword

    override fun a(holder: VH, model: VM) {
        // The click listener set at creation has no other way to reach the current model; without
        // this tag getModel returns null and the click is dropped.
        holder.itemView.setTag(R.id.key_model, model)
        holder.bind(model, keyword)
    }

    override fun a(parent: ViewGroup): VH {
        val holder = newHolder(parent)
        holder.itemView.setOnClickListener {
            // search_key joins the keyword and LogConfig.lastUploadTime: keyword "rain" with time
            // 1700 gives "rain_1700", and a null keyword gives "null_1700" through Kotlin's string
            // template.
            it.getModel(R.id.key_model)?.value?.let { artist ->
                CollectionUtils.buildParams(
                    "user_id", artist.id,
                    "keyword", keyword,
                    "search_key", "${keyword}_${LogConfig.lastUploadTime}",
                    "recommend", 0,
                    "tab", "all",
                    "index", artist.getLogIndex()
                ).also { params ->
                    LogBypassBean(artist.rInfo, "search_result", artist.getLogIndex().toString()).fillMap(params)
                    EventLogger.getInstance().record("search_result", "search_item_artist", null, params)
                }
                // Logging runs before this call, so a null listener still lets the click event be
                // recorded.
                listener?.onArtistClick(artist)
            }
        }
        return holder
    }

    abstract fun newHolder(parent: ViewGroup): VH

    override fun bindView(holder: VH, item: VM) {
        // isShow lives on the data object, not the holder, so each artist logs artist_show once
        // even after its row is recycled and rebound.
        if (!item.value.isShow) {
            val location = IntArray(2)
            holder.itemView.getLocationInWindow(location)
            // Logs when the row's top is above visibleTop or its bottom is above visibleBottom;
            // e.g. top 300 with height 200 against visibleBottom 1800 gives 500 < 1800, so the
            // event is sent.
            if (location[1] < ScreenUtils2.visibleTop() || location[1] + holder.itemView.height < ScreenUtils2.visibleBottom()) {
                item.value.isShow = true
                CollectionUtils.buildParams(
                    "user_id", item.value.id,
                    "keyword", keyword,
                    "search_key", "${keyword}_${LogConfig.lastUploadTime}",
                    "recommend", 0,
                    "tab", "all",
                    "index", item.value.getLogIndex()
                ).also { params ->
                    LogBypassBean(item.value.rInfo, "search_result", item.value.getLogIndex().toString()).fillMap(params)
                    EventLogger.getInstance().recordShow("search_result", "artist_show", null, params)
                }
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun View.getModel(@IdRes id: Int): VM? {
        return getTag(id) as VM?
    }

    interface OnArtistClickListener {
        fun onArtistClick(item: SearchArtist)
    }
}
