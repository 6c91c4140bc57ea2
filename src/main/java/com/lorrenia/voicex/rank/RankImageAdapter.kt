/*
 * Shows up to two rule images from the model's image strings. Binding walks the holder's two
 * ImageViews by index and loads the matching string with a center crop and 8dp rounded corners.
 * Views with no matching string are hidden.
 */
package com.lorrenia.voicex.rank

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.quavarex.lego.d_2
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.ktvlib.R

class RankImageAdapter() : d_2<RankImageAdapter.RankImageViewHolder, RankImageAdapter.RankImageModel>() {
    override fun a(viewHolder: RankImageViewHolder, model: RankImageModel) {
        // When the view's context is destroyed the whole bind is skipped, so no image load is
        // started against it.
        if (!ActivityHelper.isContextDestroyed(viewHolder.itemView.context)) {
            viewHolder.imageViews.forEachIndexed { index, imageView ->
                if (index < model.images.size) {
                    imageView.visibility = View.VISIBLE
                    ImageLoader2.with(viewHolder.itemView.context)
                            .load(model.images[index])
                            .transform(
                                    CenterCrop(),
                                    RoundedCorners(DensityUtils.dpToPx(8F))
                            )
                            .into(imageView)
                } else {
                    imageView.visibility = View.INVISIBLE
                }
            }
        }
    }

    override fun a(viewGroup: ViewGroup): RankImageViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_rank_rule_img_content, viewGroup, false)
        return RankImageViewHolder(view)
    }
    class RankImageModel(val images: List<String>)

    class RankImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val itemRoot = view
        private val firstImage: ImageView = itemRoot.findViewById(R.id.first_img)
        private val secondImage: ImageView = itemRoot.findViewById(R.id.second_img)

        /**
         * This order fixes which index goes to which view: images[0] goes to first_img and
         * images[1] to second_img.
         */
        val imageViews :Array<ImageView> = arrayOf(firstImage, secondImage)
    }
}
