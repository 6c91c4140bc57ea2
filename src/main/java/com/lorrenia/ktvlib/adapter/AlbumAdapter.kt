/*
 * Shows album photos in a RecyclerView, optionally led by an "append" cell at position 0, and lets
 * the user collect photos into a selection set while selection mode is on. The adapter holds both
 * the photo list and the selection set. getItemCount, getItemViewType and onBindViewHolder share
 * one offset rule: the extra leading cell exists only when appendEnabled is true and selection
 * mode is off. A tap on the append cell reports a null item to the listener. A tap on a photo
 * either toggles its selection or reports the photo, depending on the mode.
 */
package com.lorrenia.ktvlib.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.ktvlib.R
import com.lorrenia.quasato.general.bean.UserAlbum
import com.lorrenia.quasato.general.view.recyclerview.OnItemClickListener

class AlbumAdapter(private val context: Context,
                   private val appendEnabled: Boolean,
                   private val listener: OnItemClickListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Switching selection mode off drops every selected photo. Either change forces a full rebind,
     * because the append cell appears or disappears and the check marks change.
     */
    var isSelectionMode: Boolean = false
        set(value) {
            field = value
            if (!field) selectedPhotos.clear()
            notifyDataSetChanged()
        }

    /**
     * Membership goes by the photos' equals and hashCode, so a photo equal to a selected one
     * counts as selected.
     */
    private val selectedPhotos: MutableSet<UserAlbum.UserAlbumPhoto> = HashSet()
    private val photos: MutableList<UserAlbum.UserAlbumPhoto> = ArrayList()

    /**
     * Returns the adapter's own set, so later toggles show through the returned reference.
     */
    fun getSelectedPhotos(): Set<UserAlbum.UserAlbumPhoto> = selectedPhotos
    fun getPhotos(): List<UserAlbum.UserAlbumPhoto> = photos
    /**
     * Replaces the contents in place without notifying the RecyclerView, so the caller must
     * request a refresh afterwards.
     */
    fun setPhotos(photos: List<UserAlbum.UserAlbumPhoto>) {
        this.photos.clear()
        this.photos.addAll(photos)
    }

    /**
     * Example: with 5 photos and appendEnabled true, there are 6 items normally and 5 while
     * selecting.
     */
    override fun getItemCount(): Int = photos.size + if (!appendEnabled || isSelectionMode) 0 else 1

    override fun getItemViewType(position: Int): Int {
        if (!appendEnabled || isSelectionMode) return 0
        // Only position 0 is the append cell, so the photos fill positions 1 to n.
        return if (position == 0) ITEM_TYPE_APPEND else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            ITEM_TYPE_APPEND -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_ktv_build_album_append, parent, false)
                return AppendViewHolder(view).apply {
                    itemView.setOnClickListener {
                        // A null item is how the listener can tell the append cell apart from a
                        // photo.
                        listener?.onItemClick(it, null)
                    }
                }
            }
            else -> {
                val holder = AlbumViewHolder(LayoutInflater.from(context).inflate(R.layout.item_ktv_build_album, parent, false))
                holder.itemView.setOnClickListener {
                    // In selection mode a tap toggles the bound photo and rebinds every row to
                    // redraw check marks. Otherwise the photo goes to the listener.
                    if (isSelectionMode) {
                        holder.photo?.let {
                            if (selectedPhotos.contains(it)) {
                                selectedPhotos.remove(it)
                            } else {
                                selectedPhotos.add(it)
                            }
                        }
                        notifyDataSetChanged()
                    } else {
                        listener?.onItemClick(it, holder.photo)
                    }
                }
                return holder
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AlbumViewHolder) {
            // Skips the leading append cell when it is shown. For example, position 3 maps to
            // photos[2].
            val photo = photos[position - if (!appendEnabled || isSelectionMode) 0 else 1]
            holder.photo = photo
            ImageLoader2.with(context)
                .load(photo.localPath ?: photo.cloudUrl)
                .into(holder.album)
            // The spinner stays visible until the photo is uploaded. INVISIBLE keeps its layout
            // space.
            holder.loading.visibility = if (photo.uploaded) View.INVISIBLE else View.VISIBLE
            holder.select.visibility = if (isSelectionMode && selectedPhotos.contains(photo)) View.VISIBLE else View.INVISIBLE
        }
    }

    class AppendViewHolder(view: View) : RecyclerView.ViewHolder(view)

    class AlbumViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        var photo: UserAlbum.UserAlbumPhoto? = null

        val album: ImageView by lazy { itemView.findViewById(R.id.img_album) }
        val select: ImageView by lazy { itemView.findViewById(R.id.img_select) }
        val loading: ProgressBar by lazy { itemView.findViewById(R.id.pgb_loading) }
    }

    companion object {
        /**
         * Any other view type, including the default 0, gets the photo layout.
         */
        private const val ITEM_TYPE_APPEND = 1
    }
}
