package com.lorrenia.common.component

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2

/**
 * The gap at the top of the popular feed (below its floating tabs), as high as [HEIGHT_DP].
 */
class TrendPopularSpaceComponent : d_2<TrendPopularSpaceComponent.SpaceViewHolder, TrendPopularSpaceComponent.Model>() {

    class Model(@JvmField val id: String?)

    class SpaceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun a(parent: ViewGroup): SpaceViewHolder {
        val view = spacerRow(parent)
        view.layoutParams.height = (HEIGHT_DP * parent.resources.displayMetrics.density).toInt()
        return SpaceViewHolder(view)
    }

    override fun a(holder: SpaceViewHolder, model: Model) {}

    private companion object {
        const val HEIGHT_DP = 8
    }
}
