/*
 * Renders one block of rule text with an optional heading from a RankRuleModel, writing the
 * content on every bind.
 */
package com.lorrenia.voicex.rank

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.ktvlib.R

class RankRuleAdapter() : d_2<RankRuleAdapter.RankRuleViewHolder, RankRuleAdapter.RankRuleModel>() {
    override fun a(viewHolder: RankRuleViewHolder, model: RankRuleModel) {
        viewHolder.contentView.text = model.content
        // Only a non-empty title is written; a null or empty title leaves the title view
        // untouched.
        if (!TextUtils.isEmpty(model.title)) {
            viewHolder.titleView.text = model.title
        }
    }

    override fun a(viewGroup: ViewGroup): RankRuleViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_rank_rule_content, viewGroup, false)
        return RankRuleViewHolder(view)
    }

    /**
     * content is always shown, and title may be null.
     */
    class RankRuleModel(val content: String, val title: String?)

    class RankRuleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = itemView.findViewById(R.id.rule_title)
        val contentView: TextView = itemView.findViewById(R.id.rule_text_content)
    }
}
