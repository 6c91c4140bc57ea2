package com.lorrenia.quasato.sing.subpage

import android.content.Context
import android.os.Parcelable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder

/**
 * Base of the sing pages' row binders: keeps the context and the page's action listener, binds a
 * row (onBindViewHolder) and then reports it shown (showItem, where rows log their impression).
 */
abstract class BaseItemAdapter<VH : RecyclerView.ViewHolder, T>(protected val context: Context, protected val listener: ItemActionListener?) : ItemViewBinder<T, VH>() {

    /**
     * The page that takes the rows' taps: type names the binder that the tap came from, item is
     * the row's item.
     */
    interface ItemActionListener {
        fun <T : BaseItemAdapter<*, *>, E : Parcelable> onItemClick(view: View, type: Class<T>, item: E?)

        /** The binders' form of onItemClick. */
        @Suppress("UNCHECKED_CAST")
        fun onItemAction(view: View, type: Class<*>, item: Parcelable?) {
            onItemClick(view, type as Class<BaseItemAdapter<*, *>>, item)
        }
    }

    override fun bindItem(holder: VH, item: T) {
        onBindViewHolder(holder, item)
        showItem(holder, item)
    }

    /** The row is on the screen with item. */
    open fun showItem(holder: VH, item: T) {
    }
}
