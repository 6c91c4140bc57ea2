/*
 * Shows family members as rows: the first a inflates item_family_title_user, and the second fills
 * in the name, an optional title label and a circle-cropped avatar from the FamilyMember in
 * FamilyUserModel. It then attaches a FamilyUserClickListener built on the same model. A missing
 * member, user or title gives null text and a hidden label rather than an exception.
 */
package com.lorrenia.quasato.familylib.adapter2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.quavarex.lego.d
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.familyinterface.bean.FamilyMember
import com.lorrenia.quasato.familylib.R

class FamilyUserAdapter : d<FamilyUserAdapter.FamilyUserViewHolder, FamilyUserAdapter.FamilyUserModel>() {

    class FamilyUserModel(var familyMember: FamilyMember? = null)

    override fun a(viewGroup: ViewGroup): FamilyUserViewHolder {
        val itemView = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_family_title_user, viewGroup, false)
        return FamilyUserViewHolder(itemView)
    }

    override fun a(viewHolder: FamilyUserViewHolder, model: FamilyUserModel) {
        val mem = model.familyMember
        viewHolder.tvInfo.text = mem?.user?.name
        val title = mem?.title?.titleName
        // Null and empty titles both hide the label. VISIBLE is set again explicitly because a
        // reused holder may still be GONE from an earlier row.
        if (title.isNullOrEmpty()) {
            viewHolder.familyTitle.visibility = View.GONE
        } else {
            viewHolder.familyTitle.text = title
            viewHolder.familyTitle.visibility = View.VISIBLE
        }
        ImageLoader2.with(viewHolder.itemView.context)
            .load(mem?.user?.avatar)
            .transform(CircleCrop())
            .into(viewHolder.imgCover)
        // A new listener is created on each bind, so it always holds the model shown in this row.
        viewHolder.itemView.setOnClickListener(FamilyUserClickListener(model))
    }

    class FamilyUserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgCover by bindView<ImageView>(R.id.img_cover)
        val tvInfo by bindView<TextView>(R.id.txt_info)
        val familyTitle by bindView<TextView>(R.id.family_title)
    }
}
