/*
 * Shows local songs as rows that can be selected, and stores each row's choice on its
 * MusicSelectBean. Each holder gets one inflated row, and bind stores the item and draws it. The
 * click listener set up in init then flips that stored item's isSelect and sets or clears its
 * musicBean's addTime. Items flagged isRepeatAdd are drawn as already chosen, and their row is
 * disabled.
 */
package com.lorrenia.voicex.rank

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.quasato.util.NumberFormatter
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.ktvlib.R
import com.lorrenia.voicex.music.bean.MusicSelectBean

class LocalMusicSelectAdapter : d_2<LocalMusicSelectAdapter.LocalMusicSelectViewHolder, MusicSelectBean>() {
    override fun a(holder: LocalMusicSelectViewHolder, item: MusicSelectBean) {
        holder.bind(item)
    }

    override fun a(viewGroup: ViewGroup): LocalMusicSelectViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.layout_local_music_item_select, viewGroup, false)
        return LocalMusicSelectViewHolder(view)
    }


    class LocalMusicSelectViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val itemRoot = itemView
        private val rootView: View by bindView(R.id.root)
        private val ivSelect: ImageView by bindView(R.id.local_music_select)
        private val tvMusicName: TextView by bindView(R.id.local_music_name)
        private val tvMusicInfo: TextView by bindView(R.id.local_music_info)
        private val tvMusicAdded: TextView by bindView(R.id.local_music_select_added)

        /**
         * bind sets this and the click listener reads it; until a bind whose item has a musicBean,
         * it stays null and clicks do nothing.
         */
        private var musicItem: MusicSelectBean? = null

        init {
            rootView.setOnClickListener {
                musicItem?.apply {
                    // The bean's flag and the icon are toggled together; selecting records the
                    // current epoch milliseconds as addTime, and deselecting resets it to 0.
                    val select = !isSelect
                    isSelect = select
                    ivSelect.isSelected = select
                    if (select) {
                        musicBean?.addTime = System.currentTimeMillis()
                    } else {
                        musicBean?.addTime = 0
                    }
                }
            }
        }

        fun bind(item: MusicSelectBean) {
            // The views and musicItem are only updated when the item carries a musicBean.
            item.musicBean?.apply {
                musicItem = item
                // Repeat-added songs show a checked icon even when isSelect is false.
                ivSelect.isSelected = item.isSelect || item.isRepeatAdd

                tvMusicAdded.visibility = if (item.isRepeatAdd) {
                    // A disabled root gets no click callbacks, so repeat-added rows can't be
                    // toggled.
                    rootView.alpha = 0.5f
                    rootView.isEnabled = false
                    View.VISIBLE
                } else {
                    rootView.isEnabled = true
                    rootView.alpha = 1.0f
                    View.GONE
                }

                tvMusicName.text = musicTitle
                // Shows the formatted file size alone when the artist is null or empty, otherwise
                // the size, then " - ", then the artist.
                tvMusicInfo.text = if (TextUtils.isEmpty(musicArtist)) NumberFormatter.formatFileSize(size.toDouble()) else "${NumberFormatter.formatFileSize(size.toDouble())} - $musicArtist"
            }
        }

    }
}
