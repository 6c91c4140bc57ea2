/*
 * Binds a guide row that shows a titled horizontal strip of family cards, plus a follow title
 * shown only when hasMore is true. The bind override creates the strip's layout manager and nested
 * adapter once per holder and registers FamilyCardAdapter with that adapter. It then hands each
 * bound model's family list to that same adapter.
 */
package com.lorrenia.quasato.user.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.c_2
import com.lorrenia.common.view.recyclerview.trace.TraceComponent
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.user.R

class NextGuideFamilyBinder : TraceComponent<NextGuideFamilyBinder.NextGuideFamilyHolder, NextGuideFamilyBinder.NextGuideFamilyModel>() {
    override fun a(viewGroup: ViewGroup): NextGuideFamilyHolder {
        val itemView = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_next_guide_family, viewGroup, false)
        return NextGuideFamilyHolder(itemView)
    }

    override fun a(holder: NextGuideFamilyHolder, model: NextGuideFamilyModel) {
        // Null and empty lists both hide the title and the strip. The nested adapter and the items
        // it last received stay attached and are only hidden.
        if (model.families.isNullOrEmpty()) {
            holder.tvFamilyTitle.visibility = View.GONE
            holder.rvFamilyList.visibility = View.GONE
        } else {
            holder.tvFamilyTitle.visibility = View.VISIBLE
            holder.rvFamilyList.visibility = View.VISIBLE
            // Layout manager and adapter are set up only on the first bind that has families;
            // later binds of this holder reuse them and submit the row's families.
            if (holder.rvFamilyList.adapter == null) {
                holder.rvFamilyList.layoutManager = LinearLayoutManager(holder.rvFamilyList.context, LinearLayoutManager.HORIZONTAL, false)
                val adapter = c_2()
                adapter.a(FamilyCardAdapter())
                holder.rvFamilyList.adapter = adapter
            }
            (holder.rvFamilyList.adapter as c_2).b(model.families)
        }
        // This is independent of the family list, so a row with no families can still show the
        // follow title.
        if (model.hasMore) {
            holder.tvFollowTitle.visibility = View.VISIBLE
        } else {
            holder.tvFollowTitle.visibility = View.GONE
        }
    }

    /**
     * Left empty, so this row does no work in this hook; all views are set in the bind above.
     */
    override fun bindView(holder: NextGuideFamilyHolder, model: NextGuideFamilyModel) {
    }

    class NextGuideFamilyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvFamilyTitle by bindView<TextView>(R.id.tv_family_title)
        val tvFollowTitle by bindView<TextView>(R.id.tv_follow_title)
        val rvFamilyList by bindView<RecyclerView>(R.id.rv_family_list)

    }

    /**
     * families may be null and is fixed at construction, while hasMore can be changed later.
     */
    class NextGuideFamilyModel(val families: List<FamilyCardAdapter.FamilyCardModel>?, var hasMore: Boolean)
}
