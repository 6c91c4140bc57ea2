package com.lorrenia.quasato.general.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

/**
 * Paints a gradient over a whole bitmap, from transparent to the colour, in the given direction.
 */
public class GradientUtils {

    public static void drawGradient(Bitmap bitmap, int color, GradientDrawable.Orientation orientation) {
        GradientDrawable gradient = new GradientDrawable(orientation,
                new int[]{color & 0x00FFFFFF, color});
        gradient.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        bitmap.eraseColor(Color.TRANSPARENT);
        gradient.draw(new Canvas(bitmap));
    }
}
