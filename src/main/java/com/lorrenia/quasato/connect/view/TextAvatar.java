/*
 * Custom view that draws a filled circle with one line of text centered on it. Defaults are set in
 * the constructor, then initFromAttributes overrides content, text color and size from XML and
 * builds both paints. onMeasure sizes the circle to the smaller side, onDraw centers it, and the
 * public setters store a value, push it into the matching paint and invalidate.
 */
package com.lorrenia.quasato.connect.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.quasato.R;

public class TextAvatar extends View {

    static final private int defaultColor = Color.WHITE;
    /**
     * Also the fallback for the XML dimension, which getDimension returns in pixels, so the
     * default is 25px rather than a density-scaled size.
     */
    static final private float defaultTextSize = 25;
    static final private String defaultContent = "";

    private String content;
    private int backgroundColor;
    private int textColor;
    private float textSize;

    private Paint backgroundPaint;
    private TextPaint textPaint;

    private Typeface typeface;

    private RectF contentBounds;

    private int diameter;

    public TextAvatar(Context context) {
        this(context, null);
    }

    public TextAvatar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextAvatar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The background color is not read from attributes; it starts as the st_pink color
        // resource until setBackgroundColor is called.
        backgroundColor = ResourceUtils.getColor(R.color.st_pink);
        textColor = defaultColor;
        content = defaultContent;
        textSize = defaultTextSize;
        // typeface has to be set before initFromAttributes, which copies it into the new text
        // paint.
        typeface = Typeface.defaultFromStyle(Typeface.NORMAL);

        initFromAttributes(context, attrs, defStyleAttr);
    }

    private void initFromAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TextAvatar, defStyleAttr, 0);

        // Attribute indices: 0 content, 1 text color, 2 text size
        if (a.hasValue(0)) {
            content = a.getString(0);
        }
        textColor = a.getColor(1, defaultColor);
        textSize = a.getDimension(2, defaultTextSize);
        // recycle must come after the last read from the TypedArray.
        a.recycle();

        textPaint = new TextPaint();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTypeface(typeface);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setLinearText(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);

        backgroundPaint = new Paint();
        backgroundPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(backgroundColor);

        contentBounds = new RectF();
    }

    private void applyTextStyle() {
        textPaint.setTypeface(typeface);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        invalidate();
    }

    private void applyBackgroundColor() {
        backgroundPaint.setColor(backgroundColor);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 100 is the fallback size in pixels: with an exact width spec of 200 and an at-most
        // height spec of 80, the view measures 200 by 80.
        int width = resolveSize(100, widthMeasureSpec);
        int height = resolveSize(100, heightMeasureSpec);

        // The smaller side, 80 in that example, so the circle fits in both directions.
        diameter = Math.min(width, height);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        contentBounds.set(0, 0, diameter, diameter);
        // Centers the square: for a 200 by 80 view the offset is (60, 0); integer division drops
        // half a pixel when the difference is odd.
        contentBounds.offset((getWidth() - diameter) / 2, (getHeight() - diameter) / 2);

        float x = contentBounds.centerX();
        // ascent is negative, so with ascent -20 and descent 5 the baseline sits 7.5px below the
        // center, which puts the middle of the glyphs on the circle's center.
        float baseline = contentBounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;

        canvas.drawOval(contentBounds, backgroundPaint);

        canvas.drawText(content, (int) x, (int) baseline, textPaint);
    }

    public void setContent(String content) {
        this.content = content;
        invalidate();
    }

    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        // Like setContent, these setters update the paints and then invalidate the view.
        applyBackgroundColor();
    }

    public void setTextSize(float size) {
        textSize = size;
        applyTextStyle();
    }

    public void setTextTypeface(Typeface typeface) {
        this.typeface = typeface;
        applyTextStyle();
    }

    public void setTextColor(int color) {
        textColor = color;
        applyTextStyle();
    }
}
