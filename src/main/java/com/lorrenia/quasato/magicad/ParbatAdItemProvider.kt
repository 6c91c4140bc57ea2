/*
 * Supplies list rows for an ad item. Both overrides of a delegate to the public methods:
 * createViewHolder inflates item_parbat_ad_normal, and bindViewHolder receives the holder and
 * model. The view holder exposes the row's root layout and its top and bottom spacer views through
 * bindView. The model carries only a tag string derived from its own hash code.
 */
package com.lorrenia.quasato.magicad

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R

class ParbatAdItemProvider : d_2<ParbatAdItemProvider.ParbatAdViewHolder, ParbatAdItemProvider.ParbatAdModel>() {
    override fun a(viewGroup: ViewGroup): ParbatAdViewHolder {
        return createViewHolder(viewGroup)
    }

    override fun a(holder: ParbatAdViewHolder, item: ParbatAdModel) {
        bindViewHolder(holder, item)
    }

    fun createViewHolder(viewGroup: ViewGroup): ParbatAdViewHolder {
        // Passing the parent with attachToRoot false lets the layout's root params be resolved
        // against the RecyclerView without adding the view, since RecyclerView attaches rows
        // itself.
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_parbat_ad_normal, viewGroup, false)
        return ParbatAdViewHolder(view)
    }

    fun bindViewHolder(viewHolder: ParbatAdViewHolder, model: ParbatAdModel) {

    }

    class ParbatAdModel {
        /**
         * The tag is built once, when the model is created, from its hashCode(). For a hash of
         * 12345 the tag is "parbatad12345", so separate instances usually get different tags.
         */
        @JvmField var tag: String = "parbatad${hashCode()}"

    }

    class ParbatAdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val llRoot: LinearLayout by bindView(R.id.ll_root_item_parbat_ad_normal)
        val vTopSpace: View by bindView(R.id.v_space_top_item_parbat_ad_normal)
        val vBottomSpace: View by bindView(R.id.v_space_bottom_item_parbat_ad_normal)
    }

}
