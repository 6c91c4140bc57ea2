/*
 * Adapter for a horizontal strip of media thumbnails that highlights one selected item. The list
 * and the selection are changed only through setItems, addItem, removeItem and selectItem, each of
 * which triggers its own RecyclerView notification. Clicks and selection changes go out through
 * OnItemClickListener. The selected highlight is a drawable read once from the current theme and
 * then cached. Thumbnails load through the shared ImageLoaderHolder, using its GIF loader for GIF
 * items.
 */
package com.lorrenia.photoalbum.internal.ui.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.photoalbum.R
import com.lorrenia.photoalbum.internal.entity.ImageLoaderHolder
import com.lorrenia.photoalbum.internal.entity.MediaItem

class PreviewAdapter : RecyclerView.Adapter<PreviewAdapter.PreviewViewHolder>() {

    private val mModels by lazy { mutableListOf<MediaItem>() }
    /**
     * The selection is compared with list items using equals, so it need not be the same instance.
     */
    private var selectedItem: MediaItem? = null
    /**
     * Cached after the first lookup and then reused for the selected row on every bind.
     */
    private var selectedBackground: Drawable? = null

    private var listener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PreviewViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_preview_bottom, parent, false)
        // The click handler is attached once per holder, and the position is read when the click
        // happens, so recycled holders report the item they currently show.
        return PreviewViewHolder(view).also { holder ->
            holder.itemView.setOnClickListener {
                val position = holder.adapterPosition
                // NO_POSITION occurs when the holder has been removed or the data changed before
                // layout; such clicks are ignored instead of indexing the list.
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                val item = mModels[position]
                listener?.onItemClick(item)
            }
        }
    }

    override fun onBindViewHolder(holder: PreviewViewHolder, position: Int) {
        val item = mModels[position]
        if (selectedItem != null && selectedItem == item) {
            holder.flParent.background = getSelectedBackground(holder.itemView.context)
        } else {
            // Cleared explicitly, because a recycled holder may still carry the highlight from an
            // earlier selected item.
            holder.flParent.background = null
        }
        loadPreview(holder.ivImage, item)
    }

    private fun getSelectedBackground(context: Context): Drawable? {
        if (selectedBackground == null) {
            // Reads the drawable from the theme attribute preview_bottom_item_background_drawable;
            // the TypedArray must be recycled after the read.
            val attrs = context.theme.obtainStyledAttributes(
                intArrayOf(R.attr.preview_bottom_item_background_drawable)
            )
            selectedBackground = attrs.getDrawable(0)
            attrs.recycle()
        }
        return selectedBackground
    }

    private fun loadPreview(view: ImageView, item: MediaItem) {
        if (item.isGif()) {
            // Passes the view's current height as the size hint, along with a null third argument
            // and the item's path.
            ImageLoaderHolder.get().loader.loadGif(view.context, view.height, null, view, item.path)
        } else {
            ImageLoaderHolder.get().loader.loadImage(view.context, view.height, null, view, item.path)
        }
    }

    override fun getItemCount(): Int {
        return mModels.size
    }

    fun setItems(items: List<MediaItem>?) {
        // A null list empties the strip.
        this.mModels.clear()
        items?.let {
            this.mModels.addAll(it)
        }
        notifyDataSetChanged()
    }

    fun addItem(item: MediaItem) {
        this.mModels.add(item)
        // A newly added item becomes the selection, and the full refresh moves the highlight from
        // the old item to the new one.
        this.selectedItem = item
        notifyDataSetChanged()
    }

    fun removeItem(item: MediaItem) {
        // The index is taken before removal because notifyItemRemoved needs the item's old
        // position; an item not in the list leaves everything untouched.
        val index = mModels.indexOf(item)
        if (index == -1) {
            return
        }
        val modify = mModels.remove(item)
        // Removing the selected item leaves no selection.
        if (item == selectedItem) {
            selectedItem = null
        }
        if (modify) {
            notifyItemRemoved(index)
        }
    }

    fun selectItem(item: MediaItem?) {
        selectedItem = item
        // The listener hears the new index only when the item is in the list; a null or unknown
        // item just clears the highlight on refresh.
        if (mModels.contains(selectedItem)) {
            listener?.onPositionChanged(mModels.indexOf(selectedItem))
        }
        notifyDataSetChanged()
    }

    fun setListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    /**
     * onItemClick reports a tapped item, and onPositionChanged reports the index of an item passed
     * to selectItem.
     */
    interface OnItemClickListener {

        fun onItemClick(item: MediaItem)
        fun onPositionChanged(position: Int)

    }

    class PreviewViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The views are looked up on first access, once per holder, and reused on later binds.
         */
        val flParent by lazy { itemView.findViewById<FrameLayout>(R.id.fl_parent) }
        val ivImage by lazy { itemView.findViewById<ImageView>(R.id.iv_image) }

    }

}
