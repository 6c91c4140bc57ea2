package com.lorrenia.common.view.tag

import android.graphics.drawable.Drawable

/**
 * A picture shown before a text (VIP, price, HD ...), [width] by [height] pixels; -2 takes the picture's own
 * size in that direction.
 */
class DrawableTag(val drawable: Drawable, val width: Int, val height: Int)
