/*
 * Shows a section title row, with an optional action label, in a RecyclerView. The a overrides
 * forward to createViewHolder, which inflates capturelib_bgm_section_header, and to bind, which
 * writes the title and toggles the action view. Model compares by value on text and action, so two
 * headers holding the same strings are equal and hash alike.
 */
package com.quasato.lorrenia.capturelib.pickbgm.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.ItemDelegate
import com.quasato.lorrenia.capturelib.R
import com.lorrenia.framework.utils.ext.bindView

class SectionHeaderAdapter : ItemDelegate<SectionHeaderAdapter.Model, SectionHeaderAdapter.SectionHeaderViewHolder>() {
    override fun a(group: ViewGroup): SectionHeaderViewHolder {
        return createViewHolder(group)
    }

    override fun a(holder: SectionHeaderViewHolder, model: Model) {
        bind(holder, model)
    }

    class Model {
        @JvmField
        var text: String? = null
        @JvmField
        var action: String? = null

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Model) return false

            if (text != other.text) return false
            if (action != other.action) return false

            return true
        }

        /**
         * Combines the two fields as 31 * hash(text) + hash(action), with null counting as 0. For
         * example, a model with both fields null hashes to 0, which keeps it consistent with
         * equals.
         */
        override fun hashCode(): Int {
            var result = text?.hashCode() ?: 0
            result = 31 * result + (action?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "Model(text=$text, action=$action)"
        }
    }


    class SectionHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Both views are resolved by id through bindView, so the inflated layout has to contain
         * tv_name and tv_more.
         */
        private val mTvSection: TextView by bindView(R.id.tv_name)
        private val mTvAction: TextView by bindView(R.id.tv_more)

        fun getMTvSection() = mTvSection

        fun getMTvAction() = mTvAction
    }

    fun bind(holder: SectionHeaderViewHolder, model: Model) {
        holder.getMTvSection().setText(model.text)

        // Only the label's visibility depends on action. Null or an empty string hides it with
        // GONE, which also frees its space, and any other value shows it.
        if (model.action.isNullOrEmpty()) {
            holder.getMTvAction().visibility = View.GONE
        } else {
            holder.getMTvAction().visibility = View.VISIBLE
        }
    }

    fun createViewHolder(viewGroup: ViewGroup): SectionHeaderViewHolder {
        return SectionHeaderViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.capturelib_bgm_section_header, viewGroup, false))
    }
}
