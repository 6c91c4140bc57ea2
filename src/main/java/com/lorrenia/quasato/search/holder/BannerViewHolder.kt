/*
 * Shows a search banner image, loading it center-cropped without animation and with a placeholder
 * while it arrives.
 */
package com.lorrenia.quasato.search.holder

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.search.model.SearchAllBannerModel

class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val mImageView: ImageView by bindView(R.id.banner_image)

    fun bind(item: SearchAllBannerModel) {
        // With no image path no load starts, so the image view keeps whatever it showed before
        // this bind.
        if (item.bannerBean.imagePath != null) {
            ImageLoader2.with(itemView.context)
                    .load(item.bannerBean.imagePath)
                    .centerCrop().dontAnimate().placeholder(R.drawable.family_place_holder)
                    .into(this.mImageView)
        }
    }


}
