/*
 * Holds the question-mark icon and title views of item_new_rule, shared by both rule-tip binders.
 */
package com.lorrenia.quasato.trend.subpage.billboard

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R

/**
 * 热榜文字类型的列表ViewHolder
 */
class NewRuleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val ivTip: ImageView by bindView(R.id.iv_tip)//问号
    val tvTip: TextView by bindView(R.id.tv_rank)//新晋体榜单规则
}
