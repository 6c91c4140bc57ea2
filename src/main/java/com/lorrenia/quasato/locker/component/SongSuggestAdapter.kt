/*
 * Shows song suggestions as plain list rows, with no header and no event logging. The
 * holder-creating override inflates the row layout. The binding override fills the title, summary
 * and icon from the item's LockSuggest. It then sets handlers on the row and on its sing button,
 * each sending the song's actionUrl with its own source tag added to the listener.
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
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.locker.domain.model.LockSuggest

class SongSuggestAdapter(private val mContext: Context) : d<SongSuggestAdapter.SongViewHolder, SongSuggestAdapter.Model>() {

    data class Model(
            var song: LockSuggest?
    )

    /**
     * The click handlers read this field when the click happens, so setting it late still works,
     * and clicks made while it is null are dropped.
     */
    var listener: OnSongActionListener? = null

    override fun a(container: ViewGroup): SongViewHolder {
        return SongViewHolder(LayoutInflater.from(container.context).inflate(R.layout.locker_item_song, container, false))
    }

    override fun a(viewHolder: SongViewHolder, model: Model) {
        viewHolder.tvTitle.text = model.song?.title
        viewHolder.tvSummary.text = model.song?.text

        ImageLoader2
            .with(mContext)
            .load(model.song?.icon)
            .placeholder(R.drawable.song_place_holder)
            .into(viewHolder.ivIcon)

        viewHolder.itemView.setOnClickListener {
            // If song or actionUrl is null, the click does nothing, so the listener
            // never receives a URL built from a missing action.
            model.song?.actionUrl?.let { listener?.onActionUrl(it + "&from=locker_song") }
        }
        // The sing button uses a different tag from the row, for example "u?a=1" becomes
        // "u?a=1&from=locker_song_sing".
        viewHolder.tvSing.setOnClickListener {
            model.song?.actionUrl?.let { listener?.onActionUrl(it + "&from=locker_song_sing") }
        }
    }


    /**
     * All four views are looked up by id in the item layout, so each id must be present there.
     */
    class SongViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivIcon: ImageView by bindView(R.id.iv_icon)
        val tvTitle: TextView by bindView(R.id.tv_title)
        val tvSummary: TextView by bindView(R.id.tv_summary)
        val tvSing: TextView by bindView(R.id.tv_sing)
    }


    /**
     * Only tagged, non-null URLs reach this callback, because the handlers skip the call when song
     * or actionUrl is null.
     */
    interface OnSongActionListener {
        fun onActionUrl(url: String)
    }
}
