package com.lorrenia.baserecord.view.viewpagergallery

import android.view.View
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs
import kotlin.math.max

/**
 * Shrinks and fades the pages of a gallery strip with their distance from the middle one.
 */
class GalleryTransformer : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        val distance = abs(position)
        val scale = max(MIN_SCALE, 1f - distance * (1f - MIN_SCALE))
        page.scaleX = scale
        page.scaleY = scale
        page.alpha = max(MIN_ALPHA, 1f - distance * (1f - MIN_ALPHA))
    }

    companion object {
        private const val MIN_SCALE = 0.8f
        private const val MIN_ALPHA = 0.5f
    }
}
