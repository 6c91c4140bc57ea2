/*
 * Binds a titled section that holds its own horizontal RecyclerView of category tiles.
 * createViewHolder gives that list a LegoAdapter carrying one SongCategoryItemBinder, a horizontal
 * LinearLayoutManager and CategoriesItemDecoration for spacing. bind then turns the
 * SingCategoriesBean into tile Models, passes them to the adapter's b and sets the title. The
 * decoration splits the leftover width using SongCategoryItemBinder.itemSize, the same size the
 * tiles use.
 */
package com.lorrenia.quasato.sing.adapter

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.LegoAdapter
import com.quavarex.lego.d_2
import com.quavarex.lego.util.b_2
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.bean.SingCategoriesBean

/**
 * listener is handed to the inner SongCategoryItemBinder only when a view holder is created, so
 * replacing it later does not reach holders that already exist.
 */
class SongCategoriesItemBinder(var listener: SongCategoryItemBinder.CategoryClickListener? = null) : d_2<SongCategoriesItemBinder.CategoriesViewHolder, SongCategoriesItemBinder.Model>() {

    data class Model(@JvmField var singCategoriesBean: SingCategoriesBean)

    inner class CategoriesViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val recyclerView: RecyclerView = view.findViewById(R.id.recycler_view)
        val titleView: TextView = view.findViewById(R.id.tv_category_name)
    }

    inner class CategoriesItemDecoration() : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            val position = parent.getChildAdapterPosition(view)
            // The first item gets a fixed inset; the others share the width left over by three items and their margins
            val padding =
                if (position == 0)
                    DensityUtils.dpToPx(14.0f)
                else
                    (ScreenUtils.getScreenWidth() - SongCategoryItemBinder.itemSize * 3 - DensityUtils.dpToPx(7.0f) * 5) / 2
            // In right-to-left layouts the inset moves to the right side, so the spacing mirrors.
            if (ResourceUtils.isRtl()) {
                outRect.right = padding
            } else {
                outRect.left = padding
            }
            // Position state.itemCount - 1 also gets a 14dp trailing inset, matching the leading inset
            // of item 0.
            if (position == state.itemCount - 1) {
                if (ResourceUtils.isRtl()) {
                    outRect.left = DensityUtils.dpToPx(14.0f)
                } else {
                    outRect.right = DensityUtils.dpToPx(14.0f)
                }
            }
        }
    }

    override fun a(parent: ViewGroup): CategoriesViewHolder {
        return createViewHolder(parent)
    }

    override fun a(holder: CategoriesViewHolder, data: Model) {
        return bind(holder, data)
    }

    fun createViewHolder(parent: ViewGroup): CategoriesViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_song_categories, parent, false)
        val viewHolder = CategoriesViewHolder(view)
        val adapter = LegoAdapter().apply {
            a(false)
            a(SongCategoryItemBinder(listener))
        }
        viewHolder.recyclerView.apply {
            isFocusableInTouchMode = false
            this.adapter = adapter
            layoutManager = LinearLayoutManager(parent.context, RecyclerView.HORIZONTAL, false)
            itemAnimator = b_2()
            addItemDecoration(CategoriesItemDecoration())
        }
        return viewHolder
    }

    /**
     * Rebuilds the tile list on every bind. Type 1 reads artists and tags each tile type 1 with
     * the artist id. Any other type reads infos and tags tiles type 2 with the id as a string. A
     * null list leaves data empty.
     */
    fun bind(viewHolder: CategoriesViewHolder, model: Model) {
        val data = ArrayList<SongCategoryItemBinder.Model>()
        if (model.singCategoriesBean.type == 1) {
            model.singCategoriesBean.artists?.forEach { artist ->
                data.add(SongCategoryItemBinder.Model(1, artist.name, artist.id, artist.profileImage))
            }
        } else {
            model.singCategoriesBean.infos?.forEach { info ->
                data.add(SongCategoryItemBinder.Model(2, info.name, info.id.toString(), info.cover))
            }
        }
        (viewHolder.recyclerView.adapter as LegoAdapter).b(data)
        viewHolder.titleView.text = model.singCategoriesBean.name
    }

}
