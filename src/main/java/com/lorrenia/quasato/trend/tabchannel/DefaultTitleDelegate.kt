/*
 * Creates and binds RecyclerView rows for a title item: one a override forwards to inflateHolder,
 * which inflates item_trend_category_def_title into a DefaultTitleHolder that looks up its
 * TextView once when built, and the other forwards the holder and model to bind.
 */
package com.lorrenia.quasato.trend.tabchannel

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.quasato.R

class DefaultTitleDelegate : d_2<DefaultTitleDelegate.DefaultTitleHolder, DefaultTitleDelegate.DefaultTitleModel>() {
    override fun a(viewGroup: ViewGroup): DefaultTitleDelegate.DefaultTitleHolder {
        return inflateHolder(viewGroup)
    }

    override fun a(viewHolder: DefaultTitleHolder, data: DefaultTitleModel) {
        bind(viewHolder, data)
    }

    fun inflateHolder(viewGroup: ViewGroup): DefaultTitleHolder {
        // attachToRoot is false because RecyclerView attaches rows itself; the parent is still
        // passed so the layout's params resolve against it.
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_trend_category_def_title, viewGroup, false);
        return DefaultTitleHolder(view)
    }

    fun bind(holder: DefaultTitleHolder, model: DefaultTitleModel) {

    }

    class DefaultTitleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleView: TextView = itemView.findViewById(R.id.item_trend_my_category)
    }

    class DefaultTitleModel {

    }
}
