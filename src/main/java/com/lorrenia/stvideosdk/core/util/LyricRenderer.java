/*
 * Draws lyric lines into one ARGB bitmap that matches the region and uploads it through
 * TextureUploader on every call to drawLyric. The constructor sets up the bitmap, canvas and white
 * paint. drawLyric clears the bitmap, then sets the paint for each sentence in turn. release frees
 * the bitmap, so nothing may be drawn after it.
 */
package com.lorrenia.stvideosdk.core.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;

import com.lorrenia.stvideosdk.core.gl.TextureUploader;
import com.lorrenia.stvideosdk.core.model.Region;
import com.lorrenia.stvideosdk.core.model.Sentence;

import java.util.List;

/**
 * Draws the lyric sentences of a frame into a bitmap of the region's pixel size and hands it to
 * the GL side as a texture, which the lyric filter blends into the region.
 */
public class LyricRenderer {
    private static final float BASE_TEXT_SIZE = 40f;

    private final Bitmap bitmap;
    private final Canvas canvas;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LyricRenderer(Region region) {
        // Bitmap.createBitmap throws for a width or height of zero, so an empty region still gets
        // a bitmap of at least 1x1.
        int w = Math.max(1, region.getPixelWidth());
        int h = Math.max(1, region.getPixelHeight());
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        paint.setColor(Color.WHITE);
    }

    /**
     * Returns the texture holding the sentences, one a line from the top.
     */
    public int drawLyric(List<Sentence> sentences) {
        // CLEAR wipes every pixel to transparent, so text from the last frame does not show
        // through.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (sentences != null) {
            float y = 0;
            for (Sentence s : sentences) {
                if (s == null || s.getText() == null) {
                    continue;
                }
                paint.setTypeface(s.getTypeface() != null ? s.getTypeface() : Typeface.DEFAULT);
                paint.setTextSize(BASE_TEXT_SIZE * s.getScale());
                paint.setLetterSpacing(s.getCharSpacing());
                Paint.FontMetrics fm = paint.getFontMetrics();
                // Ascent is negative, so the baseline moves down by the font's height above it:
                // with ascent -37, descent 10 and line spacing 4, the first baseline is 37 and the
                // next line starts at 51.
                y += -fm.ascent;
                float width = paint.measureText(s.getText());
                float x;
                // Alignment 1 centers the line, 2 puts it against the right edge, and any other
                // value puts it at the left; a line wider than the bitmap gets a negative x and is
                // clipped.
                switch (s.getAlignment()) {
                    case 1:
                        x = (bitmap.getWidth() - width) / 2f;
                        break;
                    case 2:
                        x = bitmap.getWidth() - width;
                        break;
                    default:
                        x = 0;
                }
                canvas.drawText(s.getText(), x, y, paint);
                y += fm.descent + s.getLineSpacing();
            }
        }
        return TextureUploader.createTexture(bitmap);
    }

    public void release() {
        bitmap.recycle();
    }
}
