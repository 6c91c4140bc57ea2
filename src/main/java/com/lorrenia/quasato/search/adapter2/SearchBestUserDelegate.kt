/*
 * Shows the top "best" user in search results. At creation the holder gets a click handler that
 * reads the model back from a view tag, logs a click and forwards the user to the listener.
 * Binding stores that tag before the holder binds. bindView logs a show event for a user at most
 * once, guarded by the user's isShow flag and a window-position check.
 */
package com.lorrenia.quasato.search.adapter2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lorrenia.common.view.recyclerview.trace.TraceComponent
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.LogBypassBean
import com.lorrenia.framework.log.config.LogConfig
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.SearchUser
import com.lorrenia.quasato.search.holder.BestUserViewHolder
import com.lorrenia.quasato.search.model.SearchBestUserModel

class SearchBestUserDelegate(
    val listener: OnUserClickListener?,
    var keyword: String?
) : TraceComponent<BestUserViewHolder, SearchBestUserModel>() {

    /**
     * Receives the clicked SearchUser after the click has been logged.
     */
    interface OnUserClickListener {
        fun onUserClick(bestUser: SearchUser)
    }

    /**
     * The tag must be set here because the click handler is installed once per holder and reads
     * the current model only when a click happens.
     */
    override fun a(holder: BestUserViewHolder, model: SearchBestUserModel) {
        holder.itemView.setTag(R.id.key_model, model)
        holder.bind(model, keyword)
    }

    override fun a(parent: ViewGroup): BestUserViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_search_artist_best, parent, false)
        val holder = BestUserViewHolder(itemView)
        holder.itemView.setOnClickListener {
            // If no model tag is set the click does nothing.
            getTaggedModel(it, R.id.key_model)?.let { searchUserModel ->
                val searchUser = searchUserModel.value
                val map = CollectionUtils.createMap(
                    "user_id", searchUser.id,
                    "keyword", keyword,
                    "search_key", keyword + "_" + LogConfig.lastUploadTime,
                    "recommend", 0,
                    "tab", "all",
                    "index",
                    searchUser.logIndex
                )
                val bypassBean = LogBypassBean(
                    searchUser.rInfo,
                    "search_result",
                    searchUser.logIndex.toString()
                )
                bypassBean.fillMap(map)
                EventLogger.getInstance().logClick(
                    "search_result",
                    "search_item_artist",
                    null,
                    map
                )
                listener?.onUserClick(searchUser)
            }
        }
        return holder
    }

    override fun bindView(holder: BestUserViewHolder, model: SearchBestUserModel) {
        val user = model.value
        // isShow lives on the SearchUser itself, so once it is set later binds skip logging even
        // in a new holder.
        if (user.isShow) return
        val loc = IntArray(2)
        // loc[1] is the item's top edge in window coordinates.
        holder.itemView.getLocationInWindow(loc)
        val itemHeight = holder.itemView.height
        // The show event is logged once, and only when the item's position passes the screen check
        if (loc[1] >= ScreenUtils2.getScreenTop() && loc[1] + itemHeight >= ScreenUtils2.getScreenBottom()) {
            return
        }
        // The flag is set before logging so any later call returns early.
        user.isShow = true
        val searchUser = user
        val map = CollectionUtils.createMap(
            "user_id", searchUser.id,
            "keyword", keyword,
            "search_key", keyword + "_" + LogConfig.lastUploadTime,
            "recommend", 0,
            "tab", "all",
            "index",
            searchUser.logIndex
        )
        val bypassBean = LogBypassBean(
            searchUser.rInfo,
            "search_result",
            searchUser.logIndex.toString()
        )
        bypassBean.fillMap(map)
        EventLogger.getInstance().logShow(
            "search_result",
            "people_show",
            null,
            map
        )
    }

    /**
     * Returns null when the view has no tag; a tag of another type throws ClassCastException.
     */
    private fun getTaggedModel(view: View, key: Int): SearchBestUserModel? {
        return view.getTag(key) as SearchBestUserModel?
    }
}
