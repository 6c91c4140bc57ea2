/*
 * Fills a search result list of songs from an items list that can also hold other row objects.
 * setData replaces every row and addData appends a page. searchType is fixed at construction and
 * picks the label of each row's action button. The owner calls logExposure for each shown row, and
 * at most one show event is sent per song id in the adapter's lifetime.
 */
package com.lorrenia.quasato.search.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.SearchSong
import com.lorrenia.quasato.search.KtvSourceHelper

/**
 * The songs found: cover, title, artist and the sing button (which queues the song when the
 * search is for a party room). Taps on a song, its button and the feedback row go to the
 * listener; a shown song is logged once.
 */
class SearchSongAdapter(
    private val fragment: Fragment,
    private val pageName: String?,
    private val sourceName: String?,
    private val keyword: String?,
    private val searchType: Int,
    private val listener: SongClickListener?
) : BaseSearchAdapter<SearchSong>() {

    /**
     * Receives the three kinds of tap this adapter reports: the song row, its action button, and
     * the feedback row.
     */
    interface SongClickListener {
        fun onSongClick(song: SearchSong)
        fun onSingClick(song: SearchSong)
        fun onFeedbackClick()
    }

    /**
     * Song ids already logged. setData keeps this set, so a song found again after a refresh is
     * not logged again.
     */
    private val logged = HashSet<String>()

    fun setData(list: List<Any>?) {
        items.clear()
        list?.let { items.addAll(it) }
        notifyDataSetChanged()
    }

    /**
     * For example, 30 rows plus a page of 10 report an insert of 10 rows at 30. A null or empty
     * page does nothing.
     */
    fun addData(list: List<Any>?) {
        if (list.isNullOrEmpty()) return
        val start = items.size
        items.addAll(list)
        notifyItemRangeInserted(start, list.size)
    }

    /**
     * The "index" sent is the given position in items, so it counts every row before the song, not
     * only songs.
     */
    fun logExposure(holder: RecyclerView.ViewHolder, position: Int) {
        val song = items.getOrNull(position) as? SearchSong ?: return
        // A song with no id is never logged. add returns false for a repeated id, which ends the
        // call.
        if (!logged.add(song.id ?: return)) return
        EventLogger.getInstance().logShow(pageName, "search_song", sourceName,
            mapOf("song_id" to song.id, "keyword" to keyword, "index" to position))
    }

    override fun createContentHolder(parent: ViewGroup): SearchBaseViewHolder =
        SongHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_search_song_result, parent, false))

    override fun bindContentHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The feedback row only gets its click handler, because it has no song to bind.
        if (holder is FeedbackViewHolder) {
            holder.itemView.setOnClickListener { listener?.onFeedbackClick() }
            return
        }
        val song = items.getOrNull(position) as? SearchSong ?: return
        if (holder !is SongHolder) return
        holder.title.text = song.title
        holder.artist.text = song.artist
        // The queue label is used only for party room searches (type 17). A KTV room search (16)
        // and every other type show the sing label.
        holder.sing.setText(if (KtvSourceHelper.isFromPartyRoom(searchType)) R.string.player_search_queue else R.string.player_search_sing)
        Glide.with(fragment).load(song.cover_image).into(holder.cover)
        // Both handlers are set again on every bind, so a recycled holder reports the song it now
        // shows.
        holder.itemView.setOnClickListener { listener?.onSongClick(song) }
        holder.sing.setOnClickListener { listener?.onSingClick(song) }
    }

    /**
     * Rows of the default kind are bound exactly like content rows.
     */
    override fun bindDefaultHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindContentHolder(holder, position)
    }

    class SongHolder(view: View) : SearchBaseViewHolder(view) {
        val cover: ImageView = view.findViewById(R.id.iv_cover_item_search_result)
        val title: TextView = view.findViewById(R.id.tv_title_item_search_result)
        val artist: TextView = view.findViewById(R.id.tv_subtitle_item_search_result)
        val sing: TextView = view.findViewById(R.id.tv_action_item_search_result)
    }
}
