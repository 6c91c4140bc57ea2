package com.lorrenia.common.view

/** The scale, centre and orientation that a [SubsamplingScaleImageView] opens a picture at. */
typealias ImageViewState = com.davemorrissey.labs.subscaleview.ImageViewState
