/*
 * Footer view for a RecyclerView that centres the item_loading_more layout in a full-width row 80
 * dp tall, setting its own RecyclerView.LayoutParams during construction.
 */
package com.lorrenia.quasato.general.view.recyclerview

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.quasato.general.R

class LoadingMoreView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    init {
        initView()
    }

    private fun initView() {
        gravity = Gravity.CENTER
        orientation = VERTICAL
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(80f))
        // With a null root, layout parameters declared on the inflated layout's root are not
        // applied, so it receives LinearLayout defaults.
        addView(LayoutInflater.from(context).inflate(R.layout.item_loading_more, null, false))
    }
}
