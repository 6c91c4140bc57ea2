/*
 * Binds a DiyCategory into a CategoryTabHolder and reports taps to the listener as "DEL", "SORT"
 * or "SELECT" with the holder; delete and sort visibility comes from edit-mode permission,
 * selection and pinning, and a long press on the name can select the tab.
 */
package com.lorrenia.quasato.trend.tabchannel

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.quavarex.lego.d_2
import com.lorrenia.quasato.R

class DiyCategoryDelegate(val mItemClickListener: CategoryTabHolder.CategoryTabListener) : d_2<CategoryTabHolder, DiyCategory>() {
    override fun a(viewGroup: ViewGroup): CategoryTabHolder {
        return inflateHolder(viewGroup)
    }

    override fun a(viewHolder: CategoryTabHolder, data: DiyCategory) {
        bind(viewHolder, data)
    }

    fun bind(holder: CategoryTabHolder, model: DiyCategory) {
        holder.tabName?.text = model.name
        holder.tabCategory = model
        // The listener gets the holder, not the model; holder.tabCategory is set just above.
        holder.delButton?.setOnClickListener {
            mItemClickListener.onTabAction("DEL", holder)
        }
        holder.addButton?.visibility = View.GONE
        // Hidden if edit mode isn't allowed and the tab is unselected, or if pinned; e.g. edit
        // mode not allowed but the tab selected and unpinned gives VISIBLE.
        holder.delButton?.visibility = when {
            !CategoryTabHolder.isEditModeAllowed() && !(holder.tabCategory?.selected ?: false) -> {
                View.GONE
            }
            holder.tabCategory?.pinned ?: false -> View.GONE

            else -> View.VISIBLE
        }
        // Same rule as the delete button above.
        holder.sortButton?.visibility = when {
            !CategoryTabHolder.isEditModeAllowed() && !(holder.tabCategory?.selected ?: false) -> {
                View.GONE
            }
            holder.tabCategory?.pinned ?: false -> View.GONE

            else -> View.VISIBLE
        }
        holder.tabName?.setOnLongClickListener {
            return@setOnLongClickListener enterEditMode(holder) //长按编辑模式
        }
        holder.sortButton?.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                mItemClickListener.onTabAction("SORT", holder)
            }
            // Returning false leaves the touch unconsumed; the listener is told only on
            // ACTION_DOWN, once per press.
            return@setOnTouchListener false
        }
        holder.tabName?.setOnClickListener {
            mItemClickListener.onTabAction("SELECT", holder)
        }
    }

    private fun enterEditMode(holder: CategoryTabHolder): Boolean {
        // Only an unselected, unpinned tab outside edit mode is changed and the long press
        // consumed; false leaves it unconsumed, so a normal click may follow.
        return if (!mItemClickListener.isEditMode() && (!(holder.tabCategory?.selected ?: false) && !(holder.tabCategory?.pinned ?: false))) {
            // Stored on the model so a later bind keeps the buttons visible through the selected
            // check.
            holder.tabCategory?.selected = true
            holder.delButton?.visibility = View.VISIBLE
            holder.sortButton?.visibility = View.VISIBLE
            true
        } else false
    }

    fun inflateHolder(parent: ViewGroup): CategoryTabHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_trend_tab_category, parent, false)
        return CategoryTabHolder(view)
    }

}
