/*
 * Shows song suggestions under a header row in a list, one LockSuggest and an optional header
 * title per item. The holder-creating override inflates the headed row layout. The binding
 * override fills the header, title, summary and icon, and logs a show event. It then sets three
 * click handlers: row and sing clicks send the song's actionUrl with a source tag added to the
 * listener, and the header "more" click sends actionMoreUrl unchanged. The listener is read only
 * when a click happens, so clicks while it is null are dropped.
 */
package com.lorrenia.quasato.locker.component

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.locker.domain.model.LockSuggest

class HeadedSongAdapter(private val mContext: Context, private val pageName: String, private val sourceName: String) : d<HeadedSongAdapter.HeadedSongViewHolder, HeadedSongAdapter.Model>() {


    data class Model(
            var headTitle: String?,
            var song: LockSuggest?
    )

    /**
     * Each handler reads this field when the click happens, not when the row is bound, so a
     * listener assigned after binding still gets clicks from rows already on screen.
     */
    var listener: HeadedSongActionListener? = null

    override fun a(container: ViewGroup): HeadedSongViewHolder {
        return HeadedSongViewHolder(LayoutInflater.from(container.context).inflate(R.layout.locker_item_song_width_head, container, false))
    }

    override fun a(viewHolder: HeadedSongViewHolder, model: Model) {
        viewHolder.tvHeadTitle.text = model.headTitle
        viewHolder.tvTitle.text = model.song?.title
        viewHolder.tvSummary.text = model.song?.text

        ImageLoader2
            .with(mContext)
            .load(model.song?.icon)
            .placeholder(R.drawable.song_place_holder)
            .into(viewHolder.ivIcon)

        // This runs on every bind, so a row that is rebound after scrolling logs another show.
        // When song is null, song_id is logged as null.
        EventLogger.getInstance().logShow(
            pageName,
            "song_show",
            sourceName,
            CollectionUtils.toMap(
                "song_id",
                model.song?.title,
                "show_song_position",
                viewHolder.adapterPosition
            )
        )
        // Handlers are replaced on every bind so a recycled holder never fires for an earlier
        // model. If song or actionUrl is null, the click does nothing.
        viewHolder.itemView.setOnClickListener {
            // The tag is added to the URL as given, for example "x?id=1" becomes
            // "x?id=1&from=locker_song".
            model.song?.actionUrl?.let { listener?.onActionUrl(it + "&from=locker_song") }
        }
        viewHolder.tvSing.setOnClickListener {
            // The sing button uses its own tag so the listener can tell it apart from a row click.
            model.song?.actionUrl?.let { listener?.onActionUrl(it + "&from=locker_song_sing") }
        }
        viewHolder.tvHeadMore.setOnClickListener {
            // Unlike the other two handlers, this one calls the listener even when song or
            // actionMoreUrl is null, so onMoreClick must accept null.
            listener?.onMoreClick(model.song?.actionMoreUrl)
        }
    }


    /**
     * Each view is looked up by id from the inflated headed layout, so that layout must contain
     * all six ids.
     */
    class HeadedSongViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvHeadTitle: TextView by bindView(R.id.tv_head_title)
        val tvHeadMore: TextView by bindView(R.id.tv_head_more)

        val ivIcon: ImageView by bindView(R.id.iv_icon)
        val tvTitle: TextView by bindView(R.id.tv_title)
        val tvSummary: TextView by bindView(R.id.tv_summary)
        val tvSing: TextView by bindView(R.id.tv_sing)
    }


    /**
     * onActionUrl always gets a tagged, non-null URL, while onMoreClick gets actionMoreUrl
     * unchanged, which may be null.
     */
    interface HeadedSongActionListener {
        fun onActionUrl(url: String)

        fun onMoreClick(url: String?)
    }
}
