package com.lorrenia.live.model;

import android.graphics.Bitmap;

/**
 * The extra picture that a family privilege animation shows (the family's icon): its address, and the
 * bitmap once loaded.
 */
public class SvgaAnimExtraInfo {
    public String iconUrl;
    public Bitmap icon;
}
