/*
 * Shows each LocalMusicBean as a row with its title and size/artist info highlighted by the item's
 * search key, coloured by playStatus and with a wave bar. Each holder keeps the item it last
 * bound. A tap reports only that item to the optional LocalMusicListener. A long press also
 * reports the screen point where the finger last went down, which the touch listener records
 * before the long click fires.
 */
package com.lorrenia.voicex.rank

import android.graphics.Point
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.quasato.util.NumberFormatter
import com.lorrenia.common.view.MusicWaveBar
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.StringUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.ktvlib.R
import com.lorrenia.quasato.general.db.voicex.bean.LocalMusicBean

class LocalMusicAdapter(val listener: LocalMusicListener? = null) : d_2<LocalMusicAdapter.LocalMusicViewHolder, LocalMusicBean>() {

    override fun a(parent: ViewGroup): LocalMusicViewHolder {
        return createHolder(parent)
    }

    override fun a(holder: LocalMusicViewHolder, item: LocalMusicBean) {
        bindItem(holder, item)
    }


    fun createHolder(viewGroup: ViewGroup): LocalMusicViewHolder {
        val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.layout_local_music_item_list, viewGroup, false)
        return LocalMusicViewHolder(v)
    }


    fun bindItem(holder: LocalMusicViewHolder, item: LocalMusicBean) {
        holder.bind(item)
    }

    inner class LocalMusicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * title, tvinfo and wavebar are public but are set only from bind.
         */
        val title: TextView by bindView(R.id.tv_song_title)

        val tvinfo: TextView by bindView(R.id.tv_song_info)

        val wavebar: MusicWaveBar by bindView(R.id.iv_wavebar)

        private var music: LocalMusicBean? = null

        /**
         * A single Point per holder, reused and overwritten on every ACTION_DOWN with raw screen
         * coordinates rather than coordinates inside the view.
         */
        private val mFingerDownPoint  by lazy {
            Point()
        }

        init {
            itemView.setOnClickListener {
                val bean = music ?: return@setOnClickListener
                listener?.onItemClick(bean)
            }

            // Returning false leaves the touch unconsumed, so the click and long-click listeners
            // still receive the gesture.
            itemView.setOnTouchListener { v, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    mFingerDownPoint.x = event.rawX.toInt()
                    mFingerDownPoint.y = event.rawY.toInt()
                }
                false
            }

            itemView.setOnLongClickListener {
                // With no listener, returning false leaves the long press unconsumed.
                if (listener == null)
                    return@setOnLongClickListener false

                // A long press before any item is bound is consumed without calling the listener.
                val bean = music ?: return@setOnLongClickListener true

                listener?.onItemLongClick(bean, mFingerDownPoint)
                return@setOnLongClickListener true
            }
        }

        fun bind(item: LocalMusicBean) {
            music = item
            // The title and info are passed with the search key and the c_7535F5 colour to
            // highlightKeyword, so matches in either line are marked the same way.
            title.text = StringUtils.highlightKeyword(item.musicTitle, item.searchKey, R.color.c_7535F5, false)
            // For a size of 2048 and artist "Foo", the info reads "<formatted 2048> - Foo"; an
            // empty or null artist leaves only the formatted size.
            val info = if (TextUtils.isEmpty(item.musicArtist)) {
                NumberFormatter.formatFileSize(item.size.toDouble())
            } else {
                NumberFormatter.formatFileSize(item.size.toDouble()) + " - " + item.musicArtist
            }
            tvinfo.text =
                StringUtils.highlightKeyword(info, item.searchKey, R.color.c_7535F5, false)

            // With status 1 or 2, both texts take the c_7535F5 colour and the wave bar is visible:
            // stopped for 1, animating for 2. Any other value restores the grey text colours and
            // hides the bar. Every branch sets all three views because holders are recycled.
            when (item.playStatus.toInt()) {
                1 -> {
                    title.setTextColor(ResourceUtils.getColor(R.color.c_7535F5))
                    tvinfo.setTextColor(ResourceUtils.getColor(R.color.c_7535F5))
                    wavebar.visibility = View.VISIBLE
                    wavebar.stop()
                }
                2 -> {
                    title.setTextColor(ResourceUtils.getColor(R.color.c_7535F5))
                    tvinfo.setTextColor(ResourceUtils.getColor(R.color.c_7535F5))
                    wavebar.visibility = View.VISIBLE
                    wavebar.start()
                }
                else -> {
                    title.setTextColor(ResourceUtils.getColor(R.color.c_4C4C4C))
                    tvinfo.setTextColor(ResourceUtils.getColor(R.color.c_9197A3))
                    // The bar is stopped before it is hidden, so a recycled row does not keep
                    // animating out of sight.
                    wavebar.stop()
                    wavebar.visibility = View.INVISIBLE
                }
            }
        }
    }

    /**
     * Callbacks fired by the holder; onItemLongClick receives the holder's shared Point, which the
     * next ACTION_DOWN overwrites.
     */
    interface LocalMusicListener {
        fun onItemClick(bean: LocalMusicBean)
        fun onItemLongClick(bean: LocalMusicBean, point: Point)
    }
}
