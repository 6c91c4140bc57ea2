/*
 * Letters are spread evenly down the view, each in a cell of the height divided by the letter
 * count. onDraw draws each letter as its drawable from letterIndexes if it has one, otherwise as
 * text, coloured as touched when its index is the stored one. onTouchEvent turns the finger's
 * height into a cell index, stores it, tells the listener on each change and redraws, and lifting
 * or cancelling clears it. The text size given to the listener is this bar's own, which
 * QuickSideBarTipsView doubles.
 */
package com.lorrenia.quasato.view.quicksidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A vertical bar of letters, one cell each: a letter that has a drawable in the letter indexes is
 * drawn as that drawable. Touching it tells the listener the letter under the finger and when the
 * touch starts and ends.
 */
public class QuickSideBarView extends View {

    private static final int LETTER_COLOR = Color.parseColor("#757575");
    private static final int TOUCHED_COLOR = Color.parseColor("#1E88E5");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> letters = new ArrayList<>();
    private Map<String, Integer> letterIndexes = new HashMap<>();
    private OnQuickSideBarTouchListener listener;
    /**
     * -1 means no cell is touched, and it also makes the first touch of a gesture report its
     * letter.
     */
    private int touched = -1;

    public QuickSideBarView(Context context) {
        this(context, null);
    }

    public QuickSideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setLetters(List<String> letters) {
        this.letters = letters;
        invalidate();
    }

    /** Letters shown as a drawable (its resource id) instead of their character. */
    public void setLetterIndexes(HashMap<String, Integer> letterIndexes) {
        this.letterIndexes = letterIndexes;
        invalidate();
    }

    public void setOnQuickSideBarTouchListener(OnQuickSideBarTouchListener listener) {
        this.listener = listener;
    }

    /**
     * Zero for an empty list, so the drawing loop runs over nothing; with 26 letters in 260 px
     * each cell is 10 px.
     */
    private float cellHeight() {
        return letters.isEmpty() ? 0 : (float) getHeight() / letters.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = cellHeight();
        for (int i = 0; i < letters.size(); i++) {
            String letter = letters.get(i);
            Integer icon = letterIndexes.get(letter);
            if (icon != null) {
                Drawable drawable = getResources().getDrawable(icon, null);
                // The drawable is a square as large as the cell or the width allows, centred in
                // its cell; the touched colour does not apply to it.
                int size = (int) Math.min(cell, getWidth());
                int left = (getWidth() - size) / 2;
                int top = (int) (cell * i + (cell - size) / 2);
                drawable.setBounds(left, top, left + size, top + size);
                drawable.draw(canvas);
            } else {
                paint.setColor(i == touched ? TOUCHED_COLOR : LETTER_COLOR);
                // The baseline is the cell's middle plus half the text size: with 10 px cells and
                // 12 px text, letter 2 sits at 31.
                canvas.drawText(letter, getWidth() / 2f, cell * i + (cell + paint.getTextSize()) / 2, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no letters the touch is not consumed, so it can go on to the views below.
        if (letters.isEmpty()) {
            return false;
        }
        // With 10 px cells, a y of 35 gives cell 3, and a finger above the top or below the bottom
        // is clamped to the first or last letter.
        int index = Math.max(0, Math.min(letters.size() - 1, (int) (event.getY() / cellHeight())));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onTouchStateChanged(true);
                }
                // fall through: the letter under the finger
            case MotionEvent.ACTION_MOVE:
                if (index != touched) {
                    touched = index;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(letters.get(index), TOUCHED_COLOR, paint.getTextSize());
                    }
                    invalidate();
                }
                // Returning true keeps the rest of the gesture coming to this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touched = -1;
                if (listener != null) {
                    listener.onTouchStateChanged(false);
                }
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
