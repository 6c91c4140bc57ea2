/*
 * Binds recently played recording entries to rows of a profile detail list. onCreateViewHolder
 * inflates the row and wires a click that reports the holder's current item. bindItem stores the
 * entity on the holder and fills the cover, title, primary text and a play-count summary. The
 * holder looks up its child views lazily, so each findViewById runs once per holder, on first
 * access.
 */
package com.lorrenia.quasato.profile.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.RecentPlaylistEntity
import com.lorrenia.quasato.common.CommonUtils

open class PlayedRecordingBinder(listener: ProfileDetailBinder.ItemClickListener) :
    ProfileDetailBinder<RecentPlaylistEntity, PlayedRecordingBinder.PlayedRecordingHolder>(
        listener
    ) {

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): PlayedRecordingHolder {
        val viewHolder = PlayedRecordingHolder(
                inflater.inflate(R.layout.item_profile_detail_played, parent, false)
        )
        // The lambda reads viewHolder.item at click time, not when the listener is created, so a
        // recycled row reports whatever entity was bound last, and before the first bindItem it
        // passes null.
        viewHolder.itemView.setOnClickListener { v -> mItemClickListener.onItemClick(v, viewHolder.item) }
        return viewHolder
    }

    override fun bindItem(holder: PlayedRecordingHolder, item: RecentPlaylistEntity) {
        // Set before the views are filled so the click handler installed in onCreateViewHolder
        // sees this entity.
        holder.item = item
        ImageLoader2.with(CommonUtils.getContext())
            .load(item.coverUrl)
            .placeholder(R.drawable.song_place_holder)
            .error(R.drawable.song_place_holder)
            .centerCrop()
            .into(holder.cover)
        holder.title.text = item.title
        holder.primary.text = item.primaryText
        holder.summary.text = ResourceUtils.getString(
                R.string.user_profile_recording_play,
                item.playCount
        )
    }

    class PlayedRecordingHolder(view: View) :
        androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {

        var item: RecentPlaylistEntity? = null

        internal val cover: ImageView by lazy { view.findViewById<ImageView>(R.id.img_cover) }
        internal val title: TextView by lazy { view.findViewById<TextView>(R.id.txt_title) }
        internal val primary: TextView by lazy { view.findViewById<TextView>(R.id.txt_primary) }
        internal val summary: TextView by lazy { view.findViewById<TextView>(R.id.txt_summary) }

    }
}
