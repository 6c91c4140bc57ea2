package com.lorrenia.quasato.trend.tabchannel

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.quasato.R

class CategoryTabHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * The edit flag is static: every holder shares it and it outlives this screen. saveTabs in the
     * presenter resets it to false.
     */
    companion object {
        var isEditMode = false

        /** Whether a tab's delete and sort buttons may show: in edit mode. */
        fun isEditModeAllowed(): Boolean = isEditMode
    }

    /**
     * Taget category in this item container.
     */
    var tabCategory: TabCategory? = null

    /**
     * These views are nullable because a row layout may lack any of them.
     */
    val tabName = itemView.findViewById(R.id.tab_name) as TextView?
    /**
     * 添加按钮
     */
    val addButton: View? = itemView.findViewById<View>(R.id.tv_trend_category_add)
    /**
     * 删除按钮
     */
    val delButton: View? = itemView.findViewById<View>(R.id.icon_tab_category_del)
    /**
     * 拖动排序按钮
     */
    val sortButton: View? = itemView.findViewById<View>(R.id.icon_trend_category_sort)
    /**
     * item容器
     */
    val itemLayout: View? = itemView.findViewById<View>(R.id.lyt_item_category)

    /**
     * Implemented by [DiyTabCategoryActivity].
     */
    interface CategoryTabListener {
        /**
         * 在编辑模式/非编辑
         */
        fun isEditMode(): Boolean
        /**
         * 点击分类的操作事件
         */
        fun onTabAction(editLable: String, tabHoler: CategoryTabHolder)
    }
}
