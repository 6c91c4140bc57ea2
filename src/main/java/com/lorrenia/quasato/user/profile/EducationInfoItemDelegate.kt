/*
 * Builds and binds rows that show two lines of text in a RecyclerView list and report taps and
 * long presses by the position stored in each row's model. The override taking a ViewGroup
 * inflates the row layout through createHolder, and the override taking a holder and a model
 * passes them to bindItem.
 */
package com.lorrenia.quasato.user.profile

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.user.R

class EducationInfoItemDelegate : com.quavarex.lego.d_2<RecyclerView.ViewHolder, EducationInfoItemDelegate.EducationInfoItemModel>() {

    var listener: EducationInfoItemListener? = null

    override fun a(group: ViewGroup): RecyclerView.ViewHolder {
        return createHolder(group)
    }

    override fun a(holder: RecyclerView.ViewHolder, item: EducationInfoItemModel) {
        // The holder must come from createHolder, or the cast throws.
        bindItem(holder as EducationInfoViewHolder, item as EducationInfoItemModel)
    }

    fun createHolder(parent: ViewGroup): EducationInfoViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.user_item_education_info, parent, false)
        return EducationInfoViewHolder(view)
    }

    fun bindItem(holder: EducationInfoViewHolder, model: EducationInfoItemModel) {
        holder.tvPrimary.setText(model.primaryText)
        holder.tvSecondary.setText(model.secondaryText)

        holder.layout.setOnClickListener {
            // The model's own position field is reported, not the adapter position, so it stays
            // correct only if the caller keeps it up to date.
            listener?.onItemClick(model.position)
        }

        holder.layout.setOnLongClickListener {
            listener?.onItemLongClick(model.position)
            // Returning true consumes the long press, so the plain click listener does not also
            // fire for the same gesture.
            true
        }
    }

    class EducationInfoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvPrimary: TextView by bindView(R.id.info_primary)
        val tvSecondary: TextView by bindView(R.id.info_secondary)
        val layout: RelativeLayout by bindView(R.id.container)
    }

    class EducationInfoItemModel {
        @JvmField
        var primaryText: String? = null
        @JvmField
        var secondaryText: String? = null

        @JvmField
        var position: Int = -1    // position
    }

    interface EducationInfoItemListener {
        fun onItemClick(position: Int)
        fun onItemLongClick(position: Int)
    }
}
