/*
 * Draws at most two centred lyric lines for the time it holds: the line under that time in the
 * current colour, and the following one in the next colour at half the current alpha. Each setter
 * stores its value and invalidates, so onDraw picks the line afresh on every draw. While stopped,
 * updateTime is ignored, but seekTo and reset still move the time.
 */
package com.lorrenia.quasato.general.recorder.ui.lyric;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.lorrenia.quasato.general.R;
import com.lorrenia.quasato.general.recorder.performance.LyricInfo;

/**
 * Shows the lyric line sung now and the line after it while a recording plays. State 1 follows
 * the playback time; state 2 (stopped) keeps the lines but dims them.
 */
public class PlayLyricView extends View {

    public static final int STATE_PLAYING = 1;
    public static final int STATE_STOPPED = 2;

    private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint nextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LyricInfo lyric;
    private long time;
    private int state = STATE_PLAYING;

    public PlayLyricView(Context context) {
        this(context, null);
    }

    public PlayLyricView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayLyricView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both paints share one text size, so currentPaint's font spacing also fits the next line.
        float size = getResources().getDimension(R.dimen.general_lyric_text_size);
        currentPaint.setTextSize(size);
        currentPaint.setTextAlign(Paint.Align.CENTER);
        currentPaint.setColor(ContextCompat.getColor(context, R.color.general_lyric_current));
        nextPaint.setTextSize(size);
        nextPaint.setTextAlign(Paint.Align.CENTER);
        nextPaint.setColor(ContextCompat.getColor(context, R.color.general_lyric_next));
    }

    public void setLyric(LyricInfo lyric) {
        this.lyric = lyric;
        invalidate();
    }

    /** Back to the beginning of the song. */
    public void reset() {
        time = 0;
        invalidate();
    }

    public void setState(int state) {
        this.state = state;
        invalidate();
    }

    /** The playback time (ms) moved on. */
    public void updateTime(long time) {
        if (state == STATE_PLAYING) {
            this.time = time;
            invalidate();
        }
    }

    /** The playback jumped to the time (ms). */
    public void seekTo(long time) {
        this.time = time;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (lyric == null || lyric.sentences.isEmpty()) {
            return;
        }
        // A negative index from sentenceAt is lifted to 0, so the first line is shown.
        int index = Math.max(0, lyric.sentenceAt(time));
        // Playing gives alphas of 255 and 127 (integer halving); stopped gives 128 and 64.
        int alpha = state == STATE_STOPPED ? 128 : 255;
        currentPaint.setAlpha(alpha);
        nextPaint.setAlpha(alpha / 2);
        float x = getWidth() / 2f;
        float lineHeight = currentPaint.getFontSpacing();
        // Centres the two-line block and turns its top into a baseline; ascent is negative. With a
        // height of 200, spacing of 40 and ascent of -30, the top is 60 and the baseline 90.
        float y = (getHeight() - lineHeight * 2) / 2f - currentPaint.ascent();
        canvas.drawText(lyric.sentences.get(index).text, x, y, currentPaint);
        // The last line has no following line, so it is drawn alone.
        if (index + 1 < lyric.sentences.size()) {
            canvas.drawText(lyric.sentences.get(index + 1).text, x, y + lineHeight, nextPaint);
        }
    }
}
