/*
 * Builds a dropdown of the member list's sort orders in code, with one text row per entry of the
 * family_member_sorts string array, and reports a new choice to the listener.
 */
package com.lorrenia.quasato.familylib.dialog

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.familylib.R

/**
 * The members list's orders, shown under the sort button: by role (0) or by this week's
 * experience (1). The current one is marked; choosing another tells the listener.
 */
class FamilySortPopup(private val activity: Activity, private val listener: OnSortChangedListener) {

    interface OnSortChangedListener {
        fun onSortChanged(sort: Int)
    }

    fun show(anchor: View, current: Int) {
        val list = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        // The last argument makes the window focusable, so it takes key events while it is shown.
        val popup = PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        // The index in the string array is the sort id passed back, so the array's order must
        // match the ids the caller uses.
        ResourceUtils.getStringArray(R.array.family_member_sorts).forEachIndexed { sort, title ->
            list.addView(TextView(activity).apply {
                text = title
                setTextColor(if (sort == current) ResourceUtils.getColor(R.color.common_text_color_pink) else Color.BLACK)
                val padding = ResourceUtils.dpToPx(12)
                setPadding(padding, padding, padding, padding)
                setOnClickListener {
                    popup.dismiss()
                    // Picking the order already in use only closes the popup; the listener hears
                    // only of changes.
                    if (sort != current) listener.onSortChanged(sort)
                }
            })
        }
        popup.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        popup.showAsDropDown(anchor)
    }
}
