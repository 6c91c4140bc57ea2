/*
 * Renders a footer row telling the user how many entries the rank list shows at most. The
 * overrides named a forward to createViewHolder, which inflates the footer layout, and to
 * bindItem, which formats RankFooterModel.topLimit into a string resource.
 */
package com.lorrenia.voicex.rank

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.ktvlib.R

class RankFooterAdapter : d_2<RankFooterAdapter.RankFooterViewHolder, RankFooterAdapter.RankFooterModel>() {

    override fun a(parent: ViewGroup): RankFooterViewHolder {
        return createViewHolder(parent)
    }

    override fun a(holder: RankFooterViewHolder, model: RankFooterModel) {
        bindItem(holder,model)
    }

    fun bindItem(holder: RankFooterViewHolder, model: RankFooterModel) {
        // topLimit is passed as the format argument of the string resource, so a topLimit of 50
        // puts 50 into the placeholder of the shown text.
        holder.footerTipView.text =  ResourceUtils.getString(R.string.voicex_rank_show_top_limit, model.topLimit)
    }

    fun createViewHolder(vp: ViewGroup): RankFooterAdapter.RankFooterViewHolder {
        return RankFooterViewHolder(
            LayoutInflater.from(vp.context).inflate(R.layout.item_room_user_rank_footer, vp, false)
        )
    }

    class RankFooterModel(
        val topLimit: Int
    )

    class RankFooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val footerTipView : TextView by bindView(R.id.tv_rank_list_footer)
    }

}
