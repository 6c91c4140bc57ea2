/*
 * Base for profile detail binders, holding the required item click listener and an optional
 * secondary listener, which defaults to null, for subclasses to attach to their rows.
 */
package com.lorrenia.quasato.profile.binder

import android.view.View
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder

abstract class ProfileDetailBinder<T, VH : androidx.recyclerview.widget.RecyclerView.ViewHolder>(
    protected val mItemClickListener: ItemClickListener,
    protected val secondaryListener: ItemSecondaryClickListener? = null
) : ItemViewBinder<T, VH>() {

    protected val listener: ItemClickListener get() = mItemClickListener

    interface ItemClickListener {
        fun onItemClick(view: View, data: Any?)
    }

    interface ItemSecondaryClickListener {
        fun onItemSecondaryClick(view: View, data: Any?)
    }
}
