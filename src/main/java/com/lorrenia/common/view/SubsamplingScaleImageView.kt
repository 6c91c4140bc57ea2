package com.lorrenia.common.view

import android.content.Context
import android.util.AttributeSet

/**
 * The zoomable picture view of the picture screens: Dave Morrissey's subsampling-scale-image-view, which
 * decodes large pictures in tiles.
 */
class SubsamplingScaleImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView(context, attrs)
