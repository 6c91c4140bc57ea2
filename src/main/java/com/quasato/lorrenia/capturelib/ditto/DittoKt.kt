/*
 * Sizes the ditto ViewPager so each page is one video card, with the neighbouring cards left
 * visible at the sides.
 */
package com.quasato.lorrenia.capturelib.ditto

import androidx.viewpager.widget.ViewPager
import com.quasato.lorrenia.capturelib.R
import com.twitter.sdk.android.core.models.Tweet
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.ext.setLeftMargin
import com.lorrenia.framework.utils.ext.setRightMargin
import com.lorrenia.quasato.general.view.loopviewpager.ScalePageTransformer

internal fun DittoBean?.toTwitterUser(): Tweet? {
    return null
}

internal fun getDittoHeight(): Int {
    // A page is 178/360 of the screen wide and shows a 9:16 video, with its shadow above and below.
    val shadow = ResourceUtils.getPixelSize(R.dimen.capturelib_ditto_shadow_adaptation)
    // On a 1080 px screen, 1080/360*178 = 534 px of width, times 16/9 = 949.33, truncated to 949,
    // plus twice the shadow.
    return (ScreenUtils2.getScreenWidth() / 360f * 178f * 16f / 9f).toInt() + shadow * 2
}

internal fun ViewPager.dittoViewpagerInit() {
    val screenWidth = ScreenUtils2.getScreenWidth()
    // Each side margin is half of what remains after one page and its two shadows. With 1080 px
    // and a 10 px shadow, (1080 - 554) / 2 = 263 px.
    val width = (screenWidth - (screenWidth / 360f * 178f +
            ResourceUtils.getPixelSize(R.dimen.capturelib_ditto_shadow_adaptation) * 2)) / 2
    setLeftMargin(width.toInt())
    setRightMargin(width.toInt())
    layoutParams.height = getDittoHeight()
    // A negative page margin makes neighbouring pages overlap by 1.5 dp.
    pageMargin = -DensityUtils.dp2px(1.5f)
    setPageTransformer(false, ScalePageTransformer())
}
