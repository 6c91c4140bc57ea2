/*
 * Builds the small label views that a flow layout shows for rank tags, one white, centred 10sp
 * text view per model. Only a RecordingRankTagBean gets text and a rounded colour-coded
 * background; any other model yields an empty padded label. Colours cycle through a fixed
 * four-colour palette by rank type.
 */
package com.lorrenia.quasato.profile.rank

import android.graphics.drawable.GradientDrawable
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
            if (model is RecordingRankTagBean) {
                text = model.text
                background = tagBackground(model.rankType)
            }
        }
    }

    /** A rounded tag, its colour telling the kinds of ranking apart. */
    private fun tagBackground(rankType: Int): GradientDrawable = GradientDrawable().apply {
        cornerRadius = ResourceUtils.dpToPx(4f).toFloat()
        // floorMod keeps the index inside the palette even for large or negative rank types: 5
        // gives index 1 and -1 gives index 3.
        setColor(tagColors[Math.floorMod(rankType, tagColors.size)])
    }

    companion object {
        private val tagColors = intArrayOf(0xFFFF4F6E.toInt(), 0xFFFFA000.toInt(), 0xFF7E57C2.toInt(), 0xFF26A69A.toInt())

        /**
         * Both paddings are converted once, when the companion is first loaded, and are then
         * shared by every tag view.
         */
        private val horizontalPadding = ResourceUtils.dpToPx(8f)
        private val verticalPadding = ResourceUtils.dpToPx(6f)
    }
}
