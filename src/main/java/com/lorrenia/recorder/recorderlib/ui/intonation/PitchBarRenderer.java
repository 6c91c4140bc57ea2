package com.lorrenia.recorder.recorderlib.ui.intonation;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.recorder.recorderlib.R;

/**
 * Draws the sampled pitch trail behind the cursor: each value of a sample row is the length (px) of
 * one trail segment going left from the cursor, 0 for none, in the colour of the player who sings
 * (0: neutral, 1: red, 2: blue, 3: green).
 */
public class PitchBarRenderer {
    /** True while the view draws a frame's sample rows. */
    public boolean drawingBars;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int colorMode;

    public void setColorMode(int colorMode) {
        this.colorMode = colorMode;
    }

    /** Draws one sample row from (x, y), going left, at most maxWidth long in all. */
    public void draw(Canvas canvas, int x, int y, int[] bar, int maxWidth) {
        if (bar == null) {
            return;
        }
        paint.setColor(colorOf(colorMode));
        paint.setStrokeWidth(2f);
        int right = x;
        for (int length : bar) {
            if (length <= 0 || x - right >= maxWidth) {
                continue;
            }
            int left = Math.max(x - maxWidth, right - length);
            canvas.drawLine(left, y, right, y, paint);
            right = left;
        }
    }

    private static int colorOf(int mode) {
        switch (mode) {
            case IntonationBlock.STYLE_RED:
                return ResourceUtils.getColor(R.color.recorderlib_recoding_intonation_block_start_red);
            case IntonationBlock.STYLE_BLUE:
                return ResourceUtils.getColor(R.color.recorderlib_recoding_intonation_block_start_blue);
            case IntonationBlock.STYLE_GREEN:
                return ResourceUtils.getColor(R.color.recorderlib_recoding_intonation_block_start_green);
            default:
                return ResourceUtils.getColor(R.color.recorderlib_intonation_block_default);
        }
    }
}
