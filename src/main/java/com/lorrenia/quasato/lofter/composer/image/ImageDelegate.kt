/*
 * Builds and binds one grid cell per ImageItem. Each cell shows the image and marks GIF paths with
 * a label. A tap on the delete icon or on the cell itself is sent to the listener with the cell's
 * adapter position. ImageComposerView reads that position as an index into its image list.
 */
package com.lorrenia.quasato.lofter.composer.image

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.framework.utils.ImagePickUtils
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.lofter.composer.image.ImageListModel.ImageItem

class ImageDelegate : d_2<RecyclerView.ViewHolder, ImageItem>() {
    var listener: ImageActionListener? = null

    override fun a(parent: ViewGroup) =
            createImageHolder(parent)

    override fun a(holder: RecyclerView.ViewHolder, model: ImageItem) =
            bindImageHolder(holder as ImageViewHolder, model)

    fun createImageHolder(parent: ViewGroup) =
            ImageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_image_element, parent, false)).apply {
                // adapterPosition is NO_POSITION while a cell is being removed or rebound; such
                // taps are dropped, not reported with -1.
                ivDelete.setOnClickListener { adapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.let { listener?.onDeleteClick(it) } }
                itemView.setOnClickListener { adapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.let { listener?.onItemClick(it) } }
            }

    fun bindImageHolder(holder: ImageViewHolder, model: ImageItem) {
        // Visibility is set in both branches because holders are reused, and a label left visible
        // from a GIF would otherwise show on a still image.
        if (ImagePickUtils.isGifPath(model.imagePath)) {
            holder.tvGif.visibility = View.VISIBLE
        } else {
            holder.tvGif.visibility = View.GONE
        }
        // The image is loaded from imagePath as a bitmap, with song_place_holder given as the
        // placeholder.
        ImageLoader2.with(holder.itemView.context)
                .asBitmap()
                .load(model.imagePath)
                .placeholder(R.drawable.song_place_holder)
                .into(holder.imgPhoto)

    }

    class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgPhoto: ImageView = itemView.findViewById(R.id.writing_img_view)
        val tvGif: TextView = itemView.findViewById(R.id.tv_gif)
        val ivDelete: ImageView = itemView.findViewById(R.id.iv_delete)
    }

    interface ImageActionListener {
        fun onDeleteClick(index: Int)
        fun onItemClick(index: Int)
    }
}
