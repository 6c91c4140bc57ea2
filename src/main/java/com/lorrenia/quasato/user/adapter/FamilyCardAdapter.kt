/*
 * Binds selectable family cards in a list. The adapter inflates a card row and fills it from a
 * Gson-parsed FamilyCardModel. Through FamilyCheckedListener, the checkbox state is kept in the
 * model, so it survives view recycling. bindView also records in the model that its row has been
 * bound.
 */
package com.lorrenia.quasato.user.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.annotations.SerializedName
import com.lorrenia.common.view.recyclerview.trace.TraceComponent
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.user.R

class FamilyCardAdapter : TraceComponent<FamilyCardAdapter.FamilyCardViewHolder, FamilyCardAdapter.FamilyCardModel>() {

    override fun a(viewGroup: ViewGroup): FamilyCardViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_next_guide_family_card, viewGroup, false)
        return FamilyCardViewHolder(view)
    }

    override fun a(holder: FamilyCardViewHolder, model: FamilyCardModel) {
        // The old listener is removed first. Otherwise, setting isChecked on a recycled holder
        // would fire the previous row's listener and write this row's state into that other model.
        holder.checkbox.setOnCheckedChangeListener(null)
        holder.checkbox.isChecked = model.checked
        holder.checkbox.setOnCheckedChangeListener(FamilyCheckedListener(model))

        ImageLoader2.with(holder.ivFamilyCover).load(model.coverUrl).into(holder.ivFamilyCover)
        holder.tvFamilyName.text = model.familyName
        holder.tvMembers.text = model.memberCount.toString()
    }

    override fun bindView(holder: FamilyCardViewHolder, model: FamilyCardModel) {
        // Marks the model as seen on its first bind, and later binds leave it true.
        if (!model.seen) {
            model.seen = true
        }
    }

    class FamilyCardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivFamilyCover: ImageView by bindView(R.id.iv_family_cover)
        val tvFamilyName: TextView by bindView(R.id.tv_family_name)
        val tvMembers: TextView by bindView(R.id.tv_members)
        val checkbox: CheckBox by bindView(R.id.checkbox)
    }

    class FamilyCardModel {
        @SerializedName("family_id")
        var familyId: Int? = null
            private set
        @SerializedName("family_name")
        var familyName: String? = null
            private set
        @SerializedName("cover_url")
        var coverUrl: String? = null
            private set
        @SerializedName("member_num")
        var memberCount: Int = 0
            private set

        /**
         * These are UI-only fields that Gson skips because they are transient, so parsing never
         * sets them and both start as false.
         */
        @Transient
        var checked: Boolean = false

        @Transient
        var seen: Boolean = false
    }
}
