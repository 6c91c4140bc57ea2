/*
 * Binds a title and description row from a TitleDescItem: an optional top line, the title, a
 * progress text formatted from titleNum and titleMax, and the description.
 */
package com.lorrenia.quasato.familylib.adapter2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.ItemDelegate
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.familylib.bean.FamilyTitleDescItemBean

class FamilyTitleDescAdapter : ItemDelegate<FamilyTitleDescAdapter.TitleDescItem, FamilyTitleDescAdapter.TitleDescViewHolder>() {
    override fun a(viewGroup: ViewGroup): TitleDescViewHolder {
        val root = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_family_title_desc, viewGroup, false)
        return TitleDescViewHolder(root)
    }

    override fun a(holder: TitleDescViewHolder, model: TitleDescItem) {
        // Both branches set visibility, so a reused holder never keeps the previous row's line
        // state.
        if (model.showTopLine) {
            holder.topLine.visibility = View.VISIBLE
        } else {
            holder.topLine.visibility = View.GONE
        }
        holder.title.text = model.titleItem?.itemTitle
        // Missing numbers format as 0, so a null titleItem gives 0 and 0, and a null titleNum with
        // a titleMax of 10 gives 0 and 10.
        holder.titleNum.text = ResourceUtils.getString(R.string.percentage2, model.titleItem?.titleNum ?: 0, model.titleItem?.titleMax ?: 0)
        holder.titleDesc.text = model.titleItem?.itemText
    }

    class TitleDescViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView by bindView(R.id.title)
        val titleNum: TextView by bindView(R.id.title_num)
        val titleDesc: TextView by bindView(R.id.title_desc)
        val topLine: View by bindView(R.id.top_line)
    }

    /**
     * showTopLine defaults to true, so the top line shows unless a caller turns it off.
     */
    class TitleDescItem (var titleItem: FamilyTitleDescItemBean? = null,var showTopLine :Boolean = true)
}
