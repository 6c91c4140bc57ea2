/*
 * Binds the same rule-tip row as NewRuleItemBinder, but for a StaggeredGridLayoutManager. The row
 * at adapter position 0 spans all columns, while every other row stays in one column. The tip
 * dialog and the 6 dp collapse for empty text work the same way.
 */
package com.lorrenia.quasato.trend.subpage.billboard

import android.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.quavarex.lego.ItemDelegate
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.asInstanceOf
import com.lorrenia.quasato.R

class StaggeredNewRuleItemBinder(private val title: String) : ItemDelegate<RuleTipModel, NewRuleViewHolder>() {
    override fun a(parent: ViewGroup): NewRuleViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_new_rule, parent, false)
        return NewRuleViewHolder(view)
    }

    override fun a(holder: NewRuleViewHolder, item: RuleTipModel) {
        // layoutParams is nullable here; when it is null the full-span step is skipped, and the
        // other steps still run.
        val layoutParams = holder.itemView.layoutParams.asInstanceOf(StaggeredGridLayoutManager.LayoutParams::class.java)
        // The flag is set to true or false on each bind, so a recycled holder does not keep full
        // span from position 0. If adapterPosition is NO_POSITION (-1), the row is not full span.
        layoutParams?.isFullSpan = holder.adapterPosition == 0
        holder.ivTip.setOnClickListener(StaggeredTipClickListener(item))
        holder.tvTip.text = title

        // Height and visibility are set in both branches so a reused holder drops the state left
        // by its previous item.
        if (item.text.isNullOrEmpty()) {
            //设置没有数据的时候，这个item的厚度，要小于原始的高度
            holder.itemView.layoutParams.height = ResourceUtils.dpToPx(6)
            //设置为不可见，不销毁view对象
            holder.itemView.visibility = View.INVISIBLE
        } else {
            //设置有数据的时候，这个item的高度，达到未设置之前的高度
            holder.itemView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT

            holder.itemView.visibility = View.VISIBLE
        }
    }

    private class StaggeredTipClickListener(private val model: RuleTipModel) : View.OnClickListener {
        override fun onClick(v: View) {
            AlertDialog.Builder(v.context)
                    .setMessage(model.text)
                    .setPositiveButton(R.string.trend_rising_got_it) { dialog, _ -> dialog?.dismiss() }
                    .show()
        }
    }

}
