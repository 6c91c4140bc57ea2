package com.quasato.lorrenia.capturefacade.bean

import androidx.annotation.IntDef

/**
 * The capture page's modes: 0 picture, 1 and 2 picture modes of old devices, 3 and 4 video, 5 ditto
 * (shot beside a video), 6 group template.
 */
@IntDef(0, 1, 2, 3, 4, 5, 6)
@Retention(AnnotationRetention.SOURCE)
annotation class CaptureRecordMode
