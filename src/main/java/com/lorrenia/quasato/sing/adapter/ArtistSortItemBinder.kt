/*
 * Binds one artist row for a RecyclerView list. a(parent) and a(holder, data) only forward to
 * createViewHolder and bind, which inflate the row layout and fill it from the Model's Artist. The
 * avatar loads through ImageLoader2 with one drawable as both placeholder and error image. The tag
 * view shows only when isArtist is true, and a tap anywhere on the row hands the artist to the
 * listener.
 */
package com.lorrenia.quasato.sing.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.bean.Artist

/**
 * listener may be null or replaced at any time, because the click lambda reads the property only
 * when the tap happens. A tap with no listener set does nothing.
 */
class ArtistSortItemBinder(var listener: ArtistClickListener? = null) : d_2<ArtistSortItemBinder.ArtistViewHolder, ArtistSortItemBinder.Model>() {

    data class Model(@JvmField var artist: Artist)

    inner class ArtistViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val avatarView: ImageView = view.findViewById(R.id.iv_avatar)
        val nameView: TextView = view.findViewById(R.id.tv_name)
        val tagView: TextView = view.findViewById(R.id.tv_tag)
    }

    interface ArtistClickListener {
        fun onArtistClick(artist: Artist)
    }

    override fun a(parent: ViewGroup): ArtistViewHolder {
        return createViewHolder(parent)
    }

    override fun a(holder: ArtistViewHolder, data: Model) {
        return bind(holder, data)
    }

    fun createViewHolder(parent: ViewGroup): ArtistViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_singer_sort, parent, false)
        return ArtistViewHolder(view)
    }

    fun bind(viewHolder: ArtistViewHolder, model: Model) {
        viewHolder.itemView.apply {
            ImageLoader2.with(context)
                .load(model.artist.profileImage)
                .dontAnimate()
                .placeholder(R.drawable.singer_place_holder)
                .error(R.drawable.singer_place_holder)
                .into(viewHolder.avatarView)
        }
        viewHolder.nameView.text = model.artist.name
        // GONE rather than INVISIBLE, so a row for a non-artist gives up the tag's space instead
        // of leaving a blank gap.
        viewHolder.tagView.visibility = if (model.artist.isArtist) View.VISIBLE else View.GONE

        viewHolder.itemView.setOnClickListener {
            listener?.onArtistClick(model.artist)
        }
    }
}
