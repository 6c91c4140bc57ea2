/*
 * Binds family album entries to list rows: each row shows the album cover, its name and its photo
 * count, and a tap hands the row's album info to the listener given to the constructor. The model
 * wraps one FamilyAlbumInfo, and the holder looks up the three row views by id.
 */
package com.lorrenia.quasato.familylib.adapter2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.familylib.bean.FamilyAlbumInfo

/**
 * 相册模块
 */
class AlbumAdapter(private val listener: OnAlbumClickListener) : d_2<AlbumAdapter.AlbumViewHolder, AlbumAdapter.AlbumModel>() {

    override fun a(parent: ViewGroup): AlbumViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_family_album, parent, false)
        return AlbumViewHolder(view)
    }

    override fun a(holder: AlbumViewHolder, model: AlbumModel) {
        with(holder) {
            ImageLoader2.with(itemView.context)
                    .load(model.albumInfo.cover)
                    .placeholder(R.drawable.trend_song_cover_place_holder)
                    .into(imgCover)
            albumMsg.text = model.albumInfo.name
            // A null count shows as "0" rather than the text "null".
            holder.photoCount.text = model.albumInfo.count?.toString() ?: "0"
            // The click listener is replaced on every bind, so a recycled row always reports the
            // album it shows now.
            holder.itemView.setOnClickListener {
                listener.onAlbumClick(model.albumInfo)
            }
        }
    }

    class AlbumModel(var albumInfo: FamilyAlbumInfo)

    class AlbumViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgCover: ImageView by bindView(R.id.img_cover)
        val albumMsg: TextView by bindView(R.id.album_msg)
        val photoCount: TextView by bindView(R.id.photo_count)
    }

    interface OnAlbumClickListener {
        fun onAlbumClick(albumInfo: FamilyAlbumInfo)
    }
}
