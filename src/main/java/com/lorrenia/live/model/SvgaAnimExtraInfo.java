package com.lorrenia.live.model;

import android.graphics.Bitmap;

/**
 * The extra picture that a family privilege animation shows (the family's icon): its address, and the
 * bitmap once loaded; and the family's name.
 */
public class SvgaAnimExtraInfo {
    public String iconUrl;
    public String name;
    public Bitmap icon;
}
