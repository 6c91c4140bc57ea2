/*
 * updateTip stores the letter, sets white text at twice the given size and redraws; the colour
 * passed in is not used. onDraw paints a filled circle across the smaller side, then either the
 * letter's bitmap from the replacement map or the letter itself. Until a letter is set, nothing is
 * drawn.
 */
package com.lorrenia.quasato.view.quicksidebar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * The tip over the list while the side bar is touched: the touched letter, or the bitmap that
 * replaces it.
 */
public class QuickSideBarTipsView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Map<String, Bitmap> replaceBitmap = new HashMap<>();
    private String letter;

    public QuickSideBarTipsView(Context context) {
        this(context, null);
    }

    public QuickSideBarTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        background.setColor(Color.parseColor("#99000000"));
    }

    /** Letters shown as a bitmap instead of their character. */
    public void setReplaceBitmap(Map<String, Bitmap> replaceBitmap) {
        this.replaceBitmap = replaceBitmap;
    }

    public void updateTip(String letter, int letterColor, float letterSize) {
        this.letter = letter;
        paint.setColor(Color.WHITE);
        paint.setTextSize(letterSize * 2);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letter == null) {
            return;
        }
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, background);
        Bitmap bitmap = replaceBitmap.get(letter);
        if (bitmap != null) {
            // The bitmap fills half the smaller side, centred: in a 200×120 view it is 60 px
            // square at left 70, top 30.
            int size = Math.min(getWidth(), getHeight()) / 2;
            int left = (getWidth() - size) / 2;
            int top = (getHeight() - size) / 2;
            canvas.drawBitmap(bitmap, null, new Rect(left, top, left + size, top + size), null);
        } else {
            // The baseline sits a quarter of the text size below the view's centre, which roughly
            // centres the glyph vertically.
            canvas.drawText(letter, getWidth() / 2f, (getHeight() + paint.getTextSize() / 2) / 2, paint);
        }
    }
}
