/*
 * Works out aspect ratios for a pair of nested AspectFrameLayouts, and sizes a cover image and the
 * real image inside it, from a media item's width and height. applyAspectRatios picks one of two
 * schemes. When the trend flag is on, it uses the fixed ratio buckets in setAspectRatios.
 * Otherwise it uses ratios taken straight from the media size. layoutCoverImages derives every
 * height from the cover's existing layout width, so that width must be set before it is called.
 */
package com.lorrenia.quasato.trend.dialog

import android.view.View
import android.widget.ImageView
import com.lorrenia.framework.view.AspectFrameLayout
import com.lorrenia.quasato.trend.isTrendEnabled

fun applyAspectRatios(
    mediaWidth: Int,
    mediaHeight: Int,
    lytOuter: AspectFrameLayout,
    lytInner: AspectFrameLayout
) {
    if (isTrendEnabled()) {
        setAspectRatios(mediaWidth, mediaHeight, lytOuter, lytInner)
    } else {
        // The outer ratio is height over width, capped at 1. For 1920x1080 media it is 0.5625; for
        // 1080x1920 media it would be 1.78 but is capped to 1. The inner ratio is the inverse,
        // width over height.
        val ratio = mediaHeight * 1f / mediaWidth
        lytOuter.aspectRatio = Math.min(ratio, 1f)
        lytInner.aspectRatio = mediaWidth * 1f / mediaHeight
    }
}

fun setAspectRatios(
    mediaWidth: Int,
    mediaHeight: Int,
    lytOuter: AspectFrameLayout,
    lytInner: AspectFrameLayout
) {
    // Only the orientation is used, not the exact proportions. Landscape media get 9:16 outer and
    // 16:9 inner, square media get 2:3 and 1, and portrait media get 2:3 and 3:4.
    when {
        mediaHeight < mediaWidth -> {
            lytOuter.aspectRatio = 9f / 16f
            lytInner.aspectRatio = 16f / 9f
        }
        mediaHeight == mediaWidth -> {
            lytOuter.aspectRatio = 2f / 3f
            lytInner.aspectRatio = 1f
        }
        else -> {
            lytOuter.aspectRatio = 2f / 3f
            lytInner.aspectRatio = 3f / 4f
        }
    }
}

// Returns true when the real image is letterboxed inside the cover.
fun layoutCoverImages(
    mediaWidth: Int,
    mediaHeight: Int,
    coverImage: ImageView,
    coverRealImage: ImageView
): Boolean {
    // Stays true when the real image is shrunk inside the cover, leaving bars; set to false when
    // it fills the cover.
    var overWide = true
    //特长图片处理
    val ratio = mediaWidth.toFloat() / mediaHeight
    // The threshold is about 5/7, matching the 7:5 container below. Wider media get a square
    // container. A zero height makes the ratio infinite, which falls into the ratio of 2 or more
    // case.
    if (ratio > 0.71428573f) {
        coverImage.layoutParams.height = coverImage.layoutParams.width
        // 设置上下留黑边
        if (ratio >= 2) {
            // For media at least twice as wide as tall, the real image keeps the full width but
            // only half the height. For example, 3000x1000 media in a 600 wide cover gives 600x300
            // inside 600x600.
            coverRealImage.layoutParams.height =
                coverImage.layoutParams.height / 2
            coverRealImage.layoutParams.width =
                coverImage.layoutParams.width
        } else {
            coverRealImage.layoutParams.width =
                coverImage.layoutParams.width
            coverRealImage.layoutParams.height =
                coverImage.layoutParams.height
            overWide = false
        }
    } else {
        //设置容器
        coverImage.layoutParams.height = coverImage.layoutParams.width * 7 / 5
//        设置左右留黑边
        if (ratio <= 0.5f) {
            // For media at most half as wide as tall, the width follows the media ratio. For
            // example, a 500 wide cover is 700 tall, and a ratio of 0.4 gives a real image 280
            // wide.
            coverRealImage.layoutParams.width =
                (coverImage.layoutParams.height * ratio).toInt()
            coverRealImage.layoutParams.height =
                coverImage.layoutParams.height
        } else {
            coverRealImage.layoutParams.width =
                coverImage.layoutParams.width
            coverRealImage.layoutParams.height =
                coverImage.layoutParams.height
            overWide = false
        }
    }

    coverRealImage.visibility = View.VISIBLE
    return overWide
}
