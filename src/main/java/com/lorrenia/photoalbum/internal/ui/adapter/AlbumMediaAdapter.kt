/*
 * The grid has an optional camera cell at adapter position 0 and one media cell per item after it.
 * offset (1 with the camera, else 0) converts adapter positions to item indices in both the click
 * handler and onBindViewHolder. setItems and setSelection replace their list and redraw every
 * cell. Each bind loads the thumbnail through the shared image loader, marks the cell by the
 * item's index in the selection, and shows a video's length as minutes:seconds.
 */
package com.lorrenia.photoalbum.internal.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.photoalbum.R
import com.lorrenia.photoalbum.internal.entity.ImageLoaderHolder
import com.lorrenia.photoalbum.internal.entity.MediaItem
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * The album grid: an optional camera cell first, then the items. A picked item shows its order
 * (countable) or a tick; a video shows its length.
 */
internal class AlbumMediaAdapter(
    private val thumbnailSize: Int,
    private val countable: Boolean,
    private val showCamera: Boolean,
    private val listener: Listener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface Listener {
        fun onMediaClick(item: MediaItem)
        fun onCameraClick()
    }

    private val items = mutableListOf<MediaItem>()
    /**
     * The order matters, because index + 1 is the number shown in countable mode. setSelection
     * stores a copy, so later changes to the caller's list do not show until it is called again.
     */
    private var selected: List<MediaItem> = emptyList()

    fun setItems(items: List<MediaItem>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    fun setSelection(selected: List<MediaItem>) {
        this.selected = selected.toList()
        notifyDataSetChanged()
    }

    /**
     * Worked example with the camera shown: adapter position 3 is items[2].
     */
    private val offset: Int
        get() = if (showCamera) 1 else 0

    override fun getItemCount(): Int = items.size + offset

    override fun getItemViewType(position: Int): Int = if (position < offset) TYPE_CAMERA else TYPE_MEDIA

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_CAMERA) {
            CameraHolder(inflater.inflate(R.layout.photoalbum_item_camera, parent, false)).also { holder ->
                holder.itemView.setOnClickListener { listener.onCameraClick() }
            }
        } else {
            MediaHolder(inflater.inflate(R.layout.photoalbum_item_media, parent, false)).also { holder ->
                holder.itemView.setOnClickListener {
                    // adapterPosition is NO_POSITION (-1) while the cell is being removed or
                    // rebound. With the camera, -1 - 1 = -2 fails the range check, so such a click
                    // is dropped.
                    val position = holder.adapterPosition - offset
                    if (position in items.indices) {
                        listener.onMediaClick(items[position])
                    }
                }
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The camera cell binds nothing.
        if (holder !is MediaHolder) {
            return
        }
        val item = items[position - offset]
        val loader = ImageLoaderHolder.get().loader
        if (item.isGif()) {
            loader.loadGif(holder.itemView.context, thumbnailSize, null, holder.thumbnail, item.path)
        } else {
            loader.loadImage(holder.itemView.context, thumbnailSize, null, holder.thumbnail, item.path)
        }
        // indexOf compares with MediaItem's equals, and -1 means not picked.
        val order = selected.indexOf(item)
        holder.check.isSelected = order >= 0
        // Worked example: the third picked item shows "3". When not countable, a picked cell is
        // only marked selected and its text stays empty.
        holder.check.text = if (order >= 0 && countable) (order + 1).toString() else ""
        if (item.isVideo()) {
            // The value is truncated to whole seconds. Worked example: 125 400 ms becomes 125 s,
            // then "2:05". Minutes are not capped, so 75 minutes shows as "75:00".
            val seconds = TimeUnit.MILLISECONDS.toSeconds(item.duration)
            holder.duration.text = String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60)
            holder.duration.visibility = View.VISIBLE
        } else {
            // Holders are reused, so a picture cell must hide a duration left from a video it
            // showed before.
            holder.duration.visibility = View.GONE
        }
    }

    class MediaHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumbnail: ImageView = itemView.findViewById(R.id.iv_thumbnail_photoalbum_item_media)
        val check: TextView = itemView.findViewById(R.id.tv_check_photoalbum_item_media)
        val duration: TextView = itemView.findViewById(R.id.tv_duration_photoalbum_item_media)
    }

    class CameraHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {
        /**
         * These view types decide in onCreateViewHolder which layout and click handling a cell
         * gets.
         */
        private const val TYPE_CAMERA = 1
        private const val TYPE_MEDIA = 2
    }
}
