package com.lorrenia.quasato.profile.rank

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.view.flow.FlowViewAdapter
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.RecordingRankTagBean

class RecordingRankTagViewFactory: FlowViewAdapter() {
    override fun createView(parent: ViewGroup, model: Any): View {
        return TextView(parent.context).apply {
            textSize = 10f
            gravity = Gravity.CENTER
            setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
            setTextColor(ResourceUtils.getColor(R.color.white))
            // Models that are not RecordingRankTagBean produce a blank tag with only padding and
            // text styling.
            if (model is RecordingRankTagBean) {
                text = model.desc
                background = RecordingRankTagBean.getTagBackground(model.rankType)
            }
        }
    }

    companion object {
        /**
         * Computed once when the companion is initialised and shared by every tag view.
         */
        private val horizontalPadding = ResourceUtils.dpToPx(8f)
        private val verticalPadding = ResourceUtils.dpToPx(6f)
    }
}
