/*
 * An ImageSpan whose ALIGN_CENTER alignment draws the drawable midway between the line's top and
 * bottom, while the line keeps the height of the text's font. With any other alignment, draw and
 * getSize fall back to ImageSpan.
 */
package com.lorrenia.quasato.general.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An icon (a lock, say) inside text; with {@link #ALIGN_CENTER} it sits in the middle of the line.
 */
public class LockImageSpan extends ImageSpan {

    /** Centres the icon on the line. */
    public static final int ALIGN_CENTER = 2;

    public LockImageSpan(Drawable drawable, int verticalAlignment) {
        super(drawable, verticalAlignment);
    }

    public static int defaultAlignment() {
        return ALIGN_CENTER;
    }

    /** The alignments of the span. */
    public static final class ImageSpanAlignment {
        public static int defaultAlignment() {
            return ALIGN_CENTER;
        }
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        if (getVerticalAlignment() != ALIGN_CENTER) {
            super.draw(canvas, text, start, end, x, top, y, bottom, paint);
            return;
        }
        Drawable drawable = getDrawable();
        canvas.save();
        // Centres the drawable's bounds in the line: a line from top 0 to bottom 60 and a drawable
        // 40 high give transY 10.
        float transY = top + (bottom - top - drawable.getBounds().height()) / 2f;
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Passing null metrics keeps ImageSpan from stretching the line to the drawable's height.
        // For centring, the paint's own metrics go in instead, so the line stays as high as the
        // text.
        int width = super.getSize(paint, text, start, end, null);
        if (fm != null && getVerticalAlignment() == ALIGN_CENTER) {
            Paint.FontMetricsInt own = paint.getFontMetricsInt();
            fm.ascent = own.ascent;
            fm.descent = own.descent;
            fm.top = own.top;
            fm.bottom = own.bottom;
        }
        return width;
    }
}
