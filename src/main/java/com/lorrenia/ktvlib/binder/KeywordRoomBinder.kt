/*
 * Renders a KTV room in a horizontal search-result row: the base room binding runs first, then the
 * room index and name are re-rendered through StringUtils.highlightKeyword with the current search
 * keyword.
 */
package com.lorrenia.ktvlib.binder

import android.content.Context
import com.lorrenia.framework.utils.StringUtils
import com.lorrenia.ktvlib.R
import com.lorrenia.quasato.general.view.recyclerview.ItemLongClickListener
import com.lorrenia.quasato.general.view.recyclerview.OnItemClickListener
import com.lorrenia.quasato.ktv.bean.RoomBean

class KeywordRoomBinder(context: Context, private val keywordLookup: KeywordSource, clickListener: OnItemClickListener?, longClickListener: ItemLongClickListener? = null) : KtvRoomBinder<KtvRoomBinder.RoomViewHolder>(context, clickListener, longClickListener) {

    override fun getLayoutRes(): Int = R.layout.item_ktv_basic_room_horizontal

    override fun onBindViewHolder(holder: KtvRoomBinder.RoomViewHolder, item: RoomBean) {
        super.onBindViewHolder(holder, item)
        // This must follow the super call, which sets the plain index and title that are
        // overwritten here; the keyword is fetched on every bind, so later binds use the latest
        // query.
        holder.index.text = StringUtils.highlightKeyword(
            item.index.toString(),
            keywordLookup.getKeyword(),
            R.color.ktvlib_room_search_highlight_color,
            true
        )

        holder.title.text = StringUtils.highlightKeyword(
            item.name,
            keywordLookup.getKeyword(),
            R.color.ktvlib_room_search_highlight_color,
            true
        )
    }

    interface KeywordSource {
        fun getKeyword(): String
    }

}
