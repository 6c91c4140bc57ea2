/*
 * Shows picked images in a RecyclerView list. Each row is inflated from the capture-post image
 * layout, and a click on a row reports that holder's adapter position to an optional listener.
 * Binding shows or hides a GIF badge from the path and then loads the path as a bitmap with a
 * placeholder. The listener is read when a row is clicked, so it can be set or cleared after rows
 * exist.
 */
package com.lorrenia.quasato.lofter.post.adapter2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.framework.utils.ImagePickUtils
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.lofter.composer.image.ImageListModel

class PostImageAdapter : d_2<PostImageAdapter.ImageHolder, ImageListModel.ImageItem>() {

    /**
     * A null listener makes row clicks do nothing; setOnImageClickListener is the only way to
     * change this field from outside the class.
     */
    var listener: OnImageClickListener? = null
        private set

    override fun a(viewGroup: ViewGroup): ImageHolder {
        return createImageHolder(viewGroup)
    }

    override fun a(viewHolder: ImageHolder, model: ImageListModel.ImageItem) {
        bindImage(viewHolder, model)
    }

    private fun createImageHolder(viewGroup: ViewGroup): ImageHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_capture_post_image, viewGroup, false)
        val holder = ImageHolder(view)
        holder.itemView.setOnClickListener {
            // The position is read when the row is clicked, not when the holder is made, so it
            // follows the row after moves; it can be -1 (RecyclerView.NO_POSITION) while the
            // holder is being removed.
            listener?.onImageClick(holder.adapterPosition)
        }

        return holder
    }

    private fun bindImage(holder: ImageHolder, model: ImageListModel.ImageItem) {
        val imagePath = model.imagePath
        // Both branches set the visibility because holders are reused, so a holder that showed a
        // GIF would otherwise keep its badge on a still image.
        if (ImagePickUtils.isGifPath(imagePath)) {
            holder.tvGif.visibility = View.VISIBLE
        } else {
            holder.tvGif.visibility = View.GONE
        }
        ImageLoader2.with(holder.itemView.context).asBitmap()
                .load(imagePath)
                .placeholder(R.drawable.song_place_holder)
                .into(holder.imgPhoto)
    }

    fun setOnImageClickListener(listener: OnImageClickListener?) {
        this.listener = listener
    }

    class ImageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgPhoto: ImageView = itemView.findViewById(R.id.image)
        val tvGif: View = itemView.findViewById(R.id.tv_gif)
    }

    interface OnImageClickListener {
        fun onImageClick(position: Int)
    }
}
