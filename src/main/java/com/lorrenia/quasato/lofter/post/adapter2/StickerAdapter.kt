/*
 * Shows stickers whose item size and placeholder colour depend on the layoutType given at
 * construction. Binding chooses one of three icon sources: a colour resource for the
 * "empty_model_index" entry, a parsed colour for URLs starting with "#", or a rounded image load
 * otherwise. It then colours the card pink when the sticker is selected and sets a click that
 * passes the bound model to the listener. Selection lives in StickerModel2.isSelect, so the
 * highlight only changes when a row is bound again.
 */
package com.lorrenia.quasato.lofter.post.adapter2

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.quavarex.lego.d_2
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.lofter.post.model.ImageTemplateModel

/**
 * layoutType 2 picks the big item layout, and any other value picks the small one; 1 and 2 give
 * the empty entry st_dark_white, and other values give white.
 */
class StickerAdapter(private val layoutType: Int) : d_2<StickerAdapter.StickerViewHolder, StickerAdapter.StickerModel2>() {

    var listener: OnStickerClickListener? = null
        private set

    override fun a(viewGroup: ViewGroup): StickerViewHolder = createViewHolder(viewGroup)
    override fun a(viewHolder: StickerViewHolder, model: StickerModel2) {
        bindSticker(viewHolder, model)
    }

    private fun bindSticker(holder: StickerViewHolder, sticker: StickerModel2) {
        // The placeholder entry shows a plain background instead of an image
        if (sticker.index == "empty_model_index") {
            val imgId = when (layoutType) {
                1 -> R.color.st_dark_white
                2 -> R.color.st_dark_white
                else -> R.color.white
            }
            holder.ivIcon.setImageResource(imgId)
        } else {
            val imageUrl = sticker.imageUrl

            // Any URL starting with "#" is handed to Color.parseColor and shown as a solid colour,
            // e.g. "#FF0000" gives red; parseColor throws on strings it cannot read.
            if (imageUrl?.startsWith("#") == true) {
                holder.ivIcon.setImageDrawable(ColorDrawable(Color.parseColor(imageUrl)))
            } else {
                // A null imageUrl also reaches this branch, because the startsWith check is then
                // null rather than true. The image is requested at a fixed 100 by 100 with 2dp
                // corners converted to pixels.
                ImageLoader2.with(holder.itemView)
                        .load(imageUrl)
                        .transform(RoundedCorners(DensityUtils.dpToPx(2f)))
                        .override(100, 100)
                        .into(holder.ivIcon)
            }
        }

        // A null isSelect counts as not selected. Both colours are set explicitly so a reused
        // holder does not keep the pink of an earlier sticker.
        if (sticker.isSelect == true) {
            holder.cardView.setCardBackgroundColor(ResourceUtils.getColor(R.color.st_pink))
        } else {
            holder.cardView.setCardBackgroundColor(ResourceUtils.getColor(R.color.white))
        }

        // The listener is set again on every bind, so the click captures the sticker now bound and
        // not one bound earlier to this reused holder.
        holder.itemView.setOnClickListener { listener?.onStickerClick(sticker) }
    }

    private fun createViewHolder(viewGroup: ViewGroup): StickerViewHolder {
        val holder: StickerViewHolder
        // Layout type 2 uses the big sticker item, every other type the small one
        when (layoutType) {
            2 -> {
                val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.view_picasso_big_sticker_item, viewGroup, false)
                holder = StickerViewHolder(view)
            }
            1 -> {
                val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.view_picasso_small_sticker_item, viewGroup, false)
                holder = StickerViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.view_picasso_small_sticker_item, viewGroup, false)
                holder = StickerViewHolder(view)
            }
        }

        return holder
    }

    fun setOnStickerClickListener(listener: OnStickerClickListener?) {
        this.listener = listener
    }


    companion object

    class StickerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivIcon: ImageView = itemView.findViewById(R.id.image_icon)
        val cardView: CardView = itemView.findViewById(R.id.card_view)
    }

    /**
     * Data class equality compares index, imageUrl and isSelect, so two entries that differ only
     * in selection are not equal.
     */
    data class StickerModel2(@JvmField var index: String?, @JvmField var imageUrl: String?, @JvmField var isSelect: Boolean?) {
        /**
         * Maps the template's id to index and its url to imageUrl, and starts unselected; a null
         * model gives null index and URL with isSelect set to false.
         */
        constructor(model: ImageTemplateModel?) : this(model?.id, model?.url, false)
    }

    interface OnStickerClickListener {
        fun onStickerClick(sticker: StickerModel2)
    }
}
