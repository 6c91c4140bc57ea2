/*
 * Renders selectable family title rows: the first a inflates item_family_title into a
 * FamilyTitleViewHolder, and the second fills it from a FamilyTitleModel. A model with an error
 * text is greyed out and its radio button disabled. Clicks on the row or on the radio button both
 * hand the bound model to the optional OnTitleClickListener. The adapter never changes isSelect
 * itself, so selection state changes only through the models.
 */
package com.lorrenia.quasato.familylib.adapter2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.familylib.R

class FamilyTitleAdapter(val listener: OnTitleClickListener?) : d<FamilyTitleAdapter.FamilyTitleViewHolder, FamilyTitleAdapter.FamilyTitleModel>() {

    class FamilyTitleModel(
        var titleId: Int,
        var titleName: String?,
        var titleLimit: String?,
        var isSelect: Boolean,
        var errorText: String?,
        var isReachLimit: Boolean
    ) {
        /**
         * Equal only when all six fields match, so rows with the same titleId but a different
         * selection or error state compare unequal.
         */
        override fun equals(other: Any?): Boolean {
            return if (this === other) true
            else if (other !is FamilyTitleModel) false
            else other.titleId == titleId
                && other.titleName == titleName
                && other.titleLimit == titleLimit
                && other.isSelect == isSelect
                && other.errorText == errorText
                && other.isReachLimit == isReachLimit
        }

        /**
         * Folds the fields in the order equals compares them, times 31 at each step: titleId 2
         * with null strings and both flags false gives 2, 62, 1922, 59582, 1847042, 57258302. All
         * fields are var, so changing one alters the hash.
         */
        override fun hashCode(): Int {
            // booleans contribute 1 or 0
            var result = titleId
            result = 31 * result + (titleName?.hashCode() ?: 0)
            result = 31 * result + (titleLimit?.hashCode() ?: 0)
            result = 31 * result + (if (isSelect) 1 else 0)
            result = 31 * result + (errorText?.hashCode() ?: 0)
            result = 31 * result + (if (isReachLimit) 1 else 0)
            return result
        }

        override fun toString(): String {
            return "Model(titleId=$titleId, titleName=$titleName, titleLimit=$titleLimit, isSelect=$isSelect, errorText=$errorText, isReachLimit=$isReachLimit)"
        }

    }

    /**
     * A null listener makes both click targets do nothing.
     */
    interface OnTitleClickListener {
        fun onTitleClick(model: FamilyTitleModel)
    }

    override fun a(viewGroup: ViewGroup): FamilyTitleViewHolder {
        val itemView = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_family_title, viewGroup, false)
        return FamilyTitleViewHolder(itemView)
    }

    override fun a(viewHolder: FamilyTitleViewHolder, model: FamilyTitleModel) {
        // a title with an error text cannot be chosen
        val canUse = model.errorText.isNullOrEmpty()
        viewHolder.rbCheck.isChecked = model.isSelect
        // A disabled radio button ignores touches, but the row click set below still reaches the
        // listener.
        viewHolder.rbCheck.isEnabled = canUse
        viewHolder.txtTitle.text = model.titleName
        viewHolder.txtTitle.setTextColor(ResourceUtils.getColor(if (canUse) R.color.common_text_color_4c else R.color.common_text_color_9197A3))
        viewHolder.txtTitleLimit.text = model.titleLimit
        // Title id 0 hides the limit text; any other id shows it.
        viewHolder.txtTitleLimit.visibility = if (model.titleId == 0) View.GONE else View.VISIBLE
        // The lambda captures the model of this bind, so each rebind replaces it with the current
        // row's model.
        viewHolder.itemView.setOnClickListener { listener?.onTitleClick(model) }
        viewHolder.rbCheck.setOnClickListener { listener?.onTitleClick(model) }
    }

    class FamilyTitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtTitle by bindView<TextView>(R.id.tv_title)
        val txtTitleLimit by bindView<TextView>(R.id.tv_title_desc)

        val rbCheck by bindView<RadioButton>(R.id.rb_check)

        val lytRoot by bindView<View>(R.id.lyt_root)
    }
}
