/*
 * Binds one SingCategoriesBean into a titled card that holds a nested grid. Each created holder
 * gets its own inner adapter, grid layout manager and spacing decoration. Bind turns the bean's
 * artists or song infos into SongCategoryItemBinder models and hands the list to that adapter. The
 * spanCount field is read by both the grid and the decoration, so the two stay in step if it
 * changes.
 */
package com.lorrenia.quasato.sing.adapter

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.c_2
import com.quavarex.lego.d_2
import com.quavarex.lego.util.b_2
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.bean.SingCategoriesBean

/**
 * Every view holder created here is given its own inner adapter instance.
 */
class PopularCategoriesBinder(private var listener: SongCategoryItemBinder.CategoryClickListener? = null) :
    d_2<PopularCategoriesBinder.CategoriesViewHolder, PopularCategoriesBinder.Model>() {

    /**
     * 每行显示的 item 数量
     */
    private val spanCount = 3

    /**
     * 绑定数据
     */
    override fun a(viewHolder: CategoriesViewHolder, model: Model) {
        val items = mutableListOf<Any>()
        // Type 1 maps artists, using the id as is and the profile image. Any other type maps
        // infos, converting the id to a string and using the cover. A null list leaves items
        // empty, and the empty list is still passed on.
        if (model.singCategoriesBean.type == 1) {
            model.singCategoriesBean.artists?.forEach { artist ->
                items.add(SongCategoryItemBinder.Model(1, artist.name, artist.id, artist.profileImage))
            }
        } else {
            model.singCategoriesBean.infos?.forEach { song ->
                items.add(SongCategoryItemBinder.Model(2, song.name, song.id.toString(), song.cover))
            }
        }
        (viewHolder.recyclerView.adapter as c_2).b(items)
        viewHolder.nameView.text = model.singCategoriesBean.name
    }

    /**
     * 创建 ViewHolder
     */
    override fun a(viewGroup: ViewGroup): CategoriesViewHolder {
        val viewHolder = CategoriesViewHolder(LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_song_categories_popular, viewGroup, false))
        // This runs on every view holder creation, so each holder gets a new inner adapter.
        val adapter = c_2()
        adapter.a(false)
        // Each holder's item binder gets the same listener that was passed to this binder.
        adapter.a(SongCategoryItemBinder(listener))
        viewHolder.recyclerView.isFocusableInTouchMode = false
        viewHolder.recyclerView.adapter = adapter
        viewHolder.recyclerView.layoutManager = GridLayoutManager(viewGroup.context, spanCount)
        viewHolder.recyclerView.itemAnimator = b_2()
        viewHolder.recyclerView.addItemDecoration(SpacingDecoration())
        return viewHolder
    }

    /**
     * RecyclerView 的 ViewHolder
     */
    inner class CategoriesViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val recyclerView: RecyclerView = view.findViewById(R.id.recycler_view)
        val nameView: TextView = view.findViewById(R.id.tv_category_name)
    }

    inner class SpacingDecoration : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            // Each child gets 7dp on its leading side: right in RTL, left otherwise. Rows after
            // the first also get 10dp on top. Position 4 gives 4 / 3 = 1, so it is offset, while
            // positions 0 to 2 are not. NO_POSITION (-1) gives -1 / 3 = 0, so such a view gets no
            // top offset.
            val position = parent.getChildAdapterPosition(view)
            val spanIndex = position % spanCount
            val hSpace = DensityUtils.dp2px(7f)
            if (ResourceUtils.isRtl()) {
                outRect.right = hSpace
            } else {
                outRect.left = hSpace
            }
            if (position / spanCount >= 1) {
                outRect.top = DensityUtils.dp2px(10f)
            }
        }
    }

    data class Model(
        @JvmField val singCategoriesBean: SingCategoriesBean
    )
}
