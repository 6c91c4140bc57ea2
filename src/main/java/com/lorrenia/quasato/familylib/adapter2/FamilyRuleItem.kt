/*
 * Shows a rule card that carries no data. Its only behavior is the tip icon, whose click listener
 * is attached once when the holder is created and calls RuleInteraction.onMore, so binding has
 * nothing to do.
 */
package com.lorrenia.quasato.familylib.adapter2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.ItemDelegate
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.familylib.R

class FamilyRuleItem(
        private val interaction: RuleInteraction
) : ItemDelegate<FamilyRuleItem.RuleModel, FamilyRuleItem.RuleHolder>() {
    class RuleModel

    override fun a(parent: ViewGroup): RuleHolder = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_family_square_rule, parent, false)
            .let { RuleHolder(it).apply {
                // The listener is set here rather than in the bind method, because the card never
                // changes between binds.
                ivTip.setOnClickListener { interaction.onMore() }}
            }

    override fun a(holder: RuleHolder, model: RuleModel) {
    }

    class RuleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivTip: ImageView by bindView<ImageView>(R.id.iv_tip)
    }

    interface RuleInteraction{
        fun onMore()
    }
}
