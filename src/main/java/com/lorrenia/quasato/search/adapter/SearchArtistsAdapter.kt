/*
 * Fills a search result list of artists and users from an items list that can also hold other row
 * objects. setData replaces every row and appendData adds a page at the end. Each artist row shows
 * an avatar, a name and an artist-or-user label, with the layout's action view hidden. The list's
 * owner calls reportExposure for each shown row, and the shared id set lets each artist be logged
 * at most once in the adapter's lifetime.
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
import com.bumptech.glide.request.RequestOptions
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.SearchArtist

/**
 * The artists (and users) found; a tap on one, or on the feedback row, goes to the listener. A
 * shown one is logged once.
 */
class SearchArtistsAdapter(
    private val fragment: Fragment,
    private val pageName: String?,
    private val sourceName: String?,
    private val keyword: String?,
    private val listener: ItemActionListener<SearchArtist>?
) : BaseSearchAdapter<SearchArtist>() {

    /**
     * Ids already logged. setData does not clear this set, so an artist found again after a
     * refresh, or on a later page, is not logged again.
     */
    private val logged = HashSet<String>()

    /**
     * Accepts any row objects, not only SearchArtist. A null list leaves the adapter empty, and
     * every row is redrawn.
     */
    fun setData(list: List<Any>?) {
        items.clear()
        list?.let { items.addAll(it) }
        notifyDataSetChanged()
    }

    /**
     * For example, with 20 rows and a page of 10, the insert is reported at 20 for 10 rows, so the
     * rows already shown are not rebound. A null or empty page does nothing.
     */
    fun appendData(list: List<Any>?) {
        if (list.isNullOrEmpty()) return
        val start = items.size
        items.addAll(list)
        notifyItemRangeInserted(start, list.size)
    }

    fun reportExposure(holder: RecyclerView.ViewHolder, itemView: View) {
        // Reads the holder's current adapter position. A stale position, or a row that is not an
        // artist (such as the feedback row), logs nothing.
        val artist = items.getOrNull(holder.adapterPosition) as? SearchArtist ?: return
        // An artist with no id is never logged. add returns false for an id already in the set,
        // which ends the call.
        if (!logged.add(artist.id ?: return)) return
        EventLogger.getInstance().logShow(pageName, if (artist.isArtist) "search_singer" else "search_user", sourceName,
            mapOf("id" to artist.id, "keyword" to keyword))
    }

    override fun createContentHolder(parent: ViewGroup): SearchBaseViewHolder =
        ArtistHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_search_song_result, parent, false))

    override fun bindContentHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The feedback row only gets its click handler, because it has no artist to bind.
        if (holder is FeedbackViewHolder) {
            holder.itemView.setOnClickListener { listener?.onEmptyAction() }
            return
        }
        val artist = items.getOrNull(position) as? SearchArtist ?: return
        if (holder !is ArtistHolder) return
        holder.name.text = artist.name
        holder.kind.setText(if (artist.isArtist) R.string.player_search_artist else R.string.player_search_user)
        // Artist rows reuse the song result layout, so its action view is hidden here.
        holder.action.visibility = View.GONE
        Glide.with(fragment).load(artist.profileImage).apply(RequestOptions.circleCropTransform()).into(holder.avatar)
        // The handler is set again on every bind, so a recycled holder reports the artist it now
        // shows.
        holder.itemView.setOnClickListener { listener?.onItemAction(artist) }
    }

    /**
     * Rows of the default kind are bound exactly like content rows.
     */
    override fun bindDefaultHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindContentHolder(holder, position)
    }

    class ArtistHolder(view: View) : SearchBaseViewHolder(view) {
        val avatar: ImageView = view.findViewById(R.id.iv_cover_item_search_result)
        val name: TextView = view.findViewById(R.id.tv_title_item_search_result)
        val kind: TextView = view.findViewById(R.id.tv_subtitle_item_search_result)
        val action: TextView = view.findViewById(R.id.tv_action_item_search_result)
    }
}
