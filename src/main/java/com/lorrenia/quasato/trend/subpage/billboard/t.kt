/*
 * Binds a rule-tip row that has a title and a question-mark icon; tapping the icon opens a dialog
 * showing the model's rule text. When the text is null or empty, the row shrinks to a 6 dp strip
 * and is hidden.
 */
package com.lorrenia.quasato.trend.subpage.billboard

import android.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.quavarex.lego.ItemDelegate
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.R

/**
 * The title comes from the constructor, so every row made by one binder shows the same title; only
 * the tip text varies per item.
 */
open class NewRuleItemBinder(private val title: String) : ItemDelegate<RuleTipModel, NewRuleViewHolder>() {
    override fun a(parent: ViewGroup): NewRuleViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_new_rule, parent, false)
        return NewRuleViewHolder(view)
    }

    override fun a(holder: NewRuleViewHolder, item: RuleTipModel) {
        // A new listener is set on every bind, replacing the old one, so a recycled holder always
        // shows the dialog for its current item.
        holder.ivTip.setOnClickListener(NewRuleTipClickListener(item))
        holder.tvTip.text = title

        // Both branches set height and visibility because holders are recycled; without the else
        // branch, a row reused after an empty item would stay 6 dp and invisible.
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

    private class NewRuleTipClickListener(private val model: RuleTipModel) : View.OnClickListener {
        override fun onClick(v: View) {
            AlertDialog.Builder(v.context)
                    .setMessage(model.text)
                    .setPositiveButton(R.string.trend_rising_got_it) { dialog, _ -> dialog?.dismiss() }
                    .show()
        }
    }

}
