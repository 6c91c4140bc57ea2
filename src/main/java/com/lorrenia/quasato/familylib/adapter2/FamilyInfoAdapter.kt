/*
 * Fills each family info row with a title, a circle-cropped image and a tap that opens a profile.
 * The a overrides hand off to createInfoHolder, which inflates the row layout, and to bindInfo,
 * which copies one InfoModel into the holder's views. The view holder only exposes the two child
 * views that binding writes to.
 */
package com.lorrenia.quasato.familylib.adapter2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.quavarex.lego.d_2
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.familylib.R

/**
 * 家族信息
 */
class FamilyInfoAdapter : d_2<FamilyInfoAdapter.InfoViewHolder, FamilyInfoAdapter.InfoModel>() {

    override fun a(parent: ViewGroup): InfoViewHolder {
        return createInfoHolder(parent)
    }

    override fun a(holder: InfoViewHolder, model: InfoModel) {
        bindInfo(holder, model)
    }

    private fun bindInfo(holder: InfoViewHolder, model: InfoModel) {
        holder.tvInfo.text = model.title
        // CircleCrop crops the loaded image to a circle before it is placed in imgCover.
        ImageLoader2.with(holder.itemView.context).load(model.imageUrl).transform(CircleCrop()).into(holder.imgCover)
        // The listener is set again on every bind, so a reused holder opens the jumpTarget of the
        // model it was last bound to.
        holder.itemView.setOnClickListener {
            UrlRouter.openUrlForResult(it.context, DeepLinks.BUILDER.getProfileInfoUrl(model.jumpTarget))
        }
    }

    private fun createInfoHolder(parent: ViewGroup): InfoViewHolder {
        return InfoViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_family_info_member_item, parent, false))
    }


    class InfoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgCover: ImageView by bindView(R.id.img_cover)
        val tvInfo: TextView by bindView(R.id.txt_info)
    }


    class InfoModel(
            var jumpTarget: String? = null,
            var imageUrl: String? = null,
            var title: String? = null
    )

}
