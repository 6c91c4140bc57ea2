/*
 * Renders a placeholder cell for an exhibit. When showEmpty is true it shows a loading view, hides
 * the media image and removes the foreground click handler. When it is false it does the reverse
 * and attaches the listener given at construction.
 */
package com.lorrenia.quasato.detail.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.ItemDelegate
import com.lorrenia.common.view.STLoadingView
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R

class ExhibitEmptyComponent(private val clickListener: View.OnClickListener) : ItemDelegate<ExhibitEmptyComponent.ExhibitEmptyModel, ExhibitEmptyComponent.ExhibitEmptyViewHolder>() {

    override fun a(parent: ViewGroup): ExhibitEmptyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_detail_exhibit_empty, parent, false)
        return ExhibitEmptyViewHolder(view)
    }

    override fun a(holder: ExhibitEmptyViewHolder, model: ExhibitEmptyModel) {
        if (model.showEmpty) {
            // Both branches set all three views because a reused holder may still carry the other
            // state.
            holder.vewForeground.setOnClickListener(null)
            holder.csmLoading.visibility = View.VISIBLE
            holder.imgMedia.visibility = View.INVISIBLE
        } else {
            holder.vewForeground.setOnClickListener(clickListener)
            holder.csmLoading.visibility = View.INVISIBLE
            holder.imgMedia.visibility = View.VISIBLE
        }
    }

    class ExhibitEmptyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imgMedia: ImageView by bindView(R.id.img_media)
        val csmLoading: STLoadingView by bindView(R.id.csm_loading)
        val vewForeground: View by bindView(R.id.vew_foreground)
    }

    /**
     * showEmpty picks the branch in the bind method above; index is -1 for every instance.
     */
    class ExhibitEmptyModel(@JvmField val showEmpty: Boolean) {
        @JvmField
        val index = -1
    }
}
