/*
 * Supplies a blank spacer row. The create override inflates the spacer layout, and the bind
 * override does nothing because SpaceModel carries no data.
 */
package com.lorrenia.quasato.lofter.post.adapter2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.quasato.R

class SpaceAdapter : d_2<SpaceAdapter.SpaceViewHolder, SpaceAdapter.SpaceModel>() {

    /**
     * Has no properties, so an instance only marks where a spacer goes; as a plain class, two
     * instances are never equal.
     */
    class SpaceModel

    override fun a(viewGroup: ViewGroup): SpaceViewHolder = createViewHolder(viewGroup)

    override fun a(viewHolder: SpaceViewHolder, model: SpaceModel) {
        bindSpace(viewHolder, model)
    }

    private fun createViewHolder(viewGroup: ViewGroup): SpaceViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_space_place_data, viewGroup, false)
        return SpaceViewHolder(view)
    }

    private fun bindSpace(holder: SpaceViewHolder, model: SpaceModel) {
        // A spacer has no data to bind
    }

    class SpaceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
