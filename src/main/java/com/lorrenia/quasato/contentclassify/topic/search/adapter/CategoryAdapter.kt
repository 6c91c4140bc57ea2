/*
 * Renders category headings: the holder is inflated from the category item layout, and binding
 * writes the model's category text into its title view. The overrides named a only hand off to
 * createCategoryHolder and bindCategory.
 */
package com.lorrenia.quasato.contentclassify.topic.search.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.framework.utils.binding.bindView
import com.lorrenia.quasato.R

class CategoryAdapter : d_2<RecyclerView.ViewHolder, CategoryAdapter.CategoryModel>() {
    override fun a(parent: ViewGroup): RecyclerView.ViewHolder {
        return createCategoryHolder(parent)
    }

    override fun a(holder: RecyclerView.ViewHolder, model: CategoryModel) {
        // Holders come from createCategoryHolder; any other holder type would throw
        // ClassCastException here.
        bindCategory(holder as CategoryViewHolder, model)
    }

    fun bindCategory(viewHolder: CategoryViewHolder, model: CategoryModel) {
        viewHolder.tvCategory.text = model.category
    }

    fun createCategoryHolder(viewGroup: ViewGroup): CategoryViewHolder {
        // With attachToRoot false, the RecyclerView adds the view itself, while the parent still
        // supplies layout params.
        val view =
            LayoutInflater.from(viewGroup.context).inflate(
                R.layout.view_search_topic_category_item,
                viewGroup, false
            )
        return CategoryViewHolder(view)
    }

    class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvCategory: TextView by bindView(R.id.tv_title_view_search_topic_category_item)
    }

    data class CategoryModel(@JvmField var index: Long, @JvmField var category: String)
}
