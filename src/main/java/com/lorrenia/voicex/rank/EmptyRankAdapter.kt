/*
 * Renders a single empty-state row for a rank list. createViewHolder inflates the empty layout,
 * and bindItem copies an EmptyRankModel's drawable resource id and message into the EmptyView
 * found by id. Both overrides named a only forward to these two methods, so inflation and binding
 * changes belong there.
 */
package com.lorrenia.voicex.rank

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.common.view.EmptyView
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.ktvlib.R

class EmptyRankAdapter: d_2<EmptyRankAdapter.EmptyRankViewHolder, EmptyRankAdapter.EmptyRankModel>() {


    override fun a(parent: ViewGroup): EmptyRankViewHolder {
        return createViewHolder(parent)
    }

    override fun a(holder: EmptyRankViewHolder, model: EmptyRankModel) {
        bindItem(holder,model)
    }


    fun bindItem(holder: EmptyRankViewHolder, model: EmptyRankModel) {
        holder.emptyView.setDrawable(model.drawable)
        holder.emptyView.setMessage(model.message)
    }

    /**
     * attachToRoot is false, so the parent supplies layout params but the RecyclerView attaches
     * the row itself.
     */
    fun createViewHolder(vp: ViewGroup): EmptyRankAdapter.EmptyRankViewHolder {
        return EmptyRankAdapter.EmptyRankViewHolder(
            LayoutInflater.from(vp.context).inflate(R.layout.item_room_user_rank_empty, vp, false)
        )
    }

    class EmptyRankModel(
        val drawable: Int,
        val message: String
    )

    class EmptyRankViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val emptyView : EmptyView by bindView(R.id.lyt_empty)
    }

}
