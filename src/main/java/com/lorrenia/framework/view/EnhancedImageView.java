package com.lorrenia.framework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that can darken its picture with a fog: black drawn over the image with the
 * given alpha (0, the default, shows the picture as it is; 255 hides it).
 */
public class EnhancedImageView extends AppCompatImageView {

    private int fogAlpha;

    public EnhancedImageView(Context context) {
        super(context);
    }

    public EnhancedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnhancedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFogAlpha(int alpha) {
        int clamped = Math.max(0, Math.min(255, alpha));
        if (fogAlpha != clamped) {
            fogAlpha = clamped;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (fogAlpha > 0) {
            canvas.drawColor(Color.argb(fogAlpha, 0, 0, 0));
        }
    }
}
