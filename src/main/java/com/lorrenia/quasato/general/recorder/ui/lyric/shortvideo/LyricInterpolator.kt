package com.lorrenia.quasato.general.recorder.ui.lyric.shortvideo

import android.view.animation.DecelerateInterpolator

/** How a lyric line slides in and out of the short video's lyric view. */
class LyricInterpolator : DecelerateInterpolator()
