/*
 * Binds category rows with only the add button showing; the delete and sort buttons are always
 * hidden here. Tapping add reports "ADD" with the row's holder to the listener. Rows are inflated
 * from item_trend_tab_category.
 */
package com.lorrenia.quasato.trend.tabchannel

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.quavarex.lego.d_2
import com.lorrenia.quasato.R

class CategoryTabAdapter(mItemClickListener: CategoryTabHolder.CategoryTabListener) : d_2<CategoryTabHolder, TabCategoryItem>() {

    var listener: CategoryTabHolder.CategoryTabListener = mItemClickListener

    override fun a(holder: CategoryTabHolder, model: TabCategoryItem) {
        holder.tabName?.text = model.name
        // The holder keeps its model so the listener can read tabCategory when the button is
        // tapped.
        holder.tabCategory = model
        holder.addButton?.visibility = View.VISIBLE
        holder.delButton?.visibility = View.GONE
        holder.sortButton?.visibility = View.GONE
        holder.addButton?.setOnClickListener { listener.onTabAction("ADD", holder) }
    }

    override fun a(parent: ViewGroup): CategoryTabHolder {
        val rootView = LayoutInflater.from(parent.context).inflate(R.layout.item_trend_tab_category, parent, false)
        return CategoryTabHolder(rootView)
    }
}
