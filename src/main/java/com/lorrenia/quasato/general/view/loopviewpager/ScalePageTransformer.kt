/*
 * Scales each ViewPager page between 0.9 at one page away and 1.0 when centred, clamping positions
 * beyond one page so off-screen pages stay at 0.9.
 */
package com.lorrenia.quasato.general.view.loopviewpager

import android.os.Build
import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * Scales pages down towards [minScale] as they move away from the center.
 */
class ScalePageTransformer : ViewPager.PageTransformer {
    private var minScale = 0.9f

    override fun transformPage(view: View, position: Float) {
        var finalPos = position
        if (finalPos < -1) {
            finalPos = -1f
        } else if (finalPos > 1) {
            finalPos = 1f
        }
        // Position 0.5 gives 0.5 here, so the scale becomes 0.9 + 0.5 × 0.1 = 0.95.
        val tempScale = if (finalPos < 0) 1 + finalPos else 1 - finalPos
        val slope = (1 - minScale) / 1
        val scaleValue = minScale + tempScale * slope
        view.scaleX = scaleValue
        view.scaleY = scaleValue
        if (Build.VERSION.SDK_INT < 19) {
            view.parent.requestLayout()
        }
    }
}
