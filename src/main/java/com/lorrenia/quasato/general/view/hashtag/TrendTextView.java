/*
 * Draws a prebuilt text Layout inside the view's padding and sizes itself from it. setTextLayout
 * swaps the layout and asks for a new measure and draw. Touches are mapped into the layout's
 * coordinates, and a release over a clickable span clicks it.
 */
package com.lorrenia.quasato.general.view.hashtag;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws a text layout that the feed built ahead of time (so a row binds without measuring its
 * text again); taps on its clickable spans are handed to them.
 */
public class TrendTextView extends View {

    private Layout textLayout;

    public TrendTextView(Context context) {
        this(context, null);
    }

    public TrendTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TrendTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Layout getTextLayout() {
        return textLayout;
    }

    public void setTextLayout(Layout layout) {
        textLayout = layout;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (textLayout == null) {
            // With no layout, the view takes the offered width and is only as tall as its padding.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), getPaddingTop() + getPaddingBottom());
            return;
        }
        setMeasuredDimension(
                resolveSize(textLayout.getWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(textLayout.getHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (textLayout == null) {
            return;
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        textLayout.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (textLayout == null || !(textLayout.getText() instanceof Spannable)) {
            return super.onTouchEvent(event);
        }
        Spannable text = (Spannable) textLayout.getText();
        // The touch point minus padding gives layout coordinates, and scroll isn't counted.
        // getOffsetForHorizontal returns the nearest offset, so a touch to the right of a line's
        // end lands on its last character.
        int line = textLayout.getLineForVertical((int) event.getY() - getPaddingTop());
        int offset = textLayout.getOffsetForHorizontal(line, event.getX() - getPaddingLeft());
        ClickableSpan[] spans = text.getSpans(offset, offset, ClickableSpan.class);
        if (spans.length == 0) {
            return super.onTouchEvent(event);
        }
        // Down and move events over a span return true too, so the view keeps the gesture and gets
        // the release. Only the first span found is clicked.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            spans[0].onClick(this);
        }
        return true;
    }
}
