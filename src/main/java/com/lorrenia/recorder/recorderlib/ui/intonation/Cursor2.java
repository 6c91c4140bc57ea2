package com.lorrenia.recorder.recorderlib.ui.intonation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * The pitch view's cursor: the indicator picture centred on the cursor line (a sixth of the view's
 * width), at the height that the sung pitch gives it.
 */
public class Cursor2 {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Bitmap bitmap;
    private int positionX;
    private int positionY;

    /** Places the cursor for a view of this size; it starts at the bottom. */
    public void init(Context context, int viewWidth, int viewHeight, Bitmap bitmap) {
        this.bitmap = bitmap;
        positionX = viewWidth / 6 - getWidth() / 2;
        positionY = Math.max(0, viewHeight - getHeight());
    }

    public int getPositionY() {
        return positionY;
    }

    public void setPositionY(int positionY) {
        this.positionY = positionY;
    }

    public int getHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }

    private int getWidth() {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    public void draw(Canvas canvas) {
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, positionX, positionY, paint);
        }
    }
}
