package com.lorrenia.framework.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A one-line text that, when scrolling is on, runs across the view again and again (a marquee)
 * if it is too long to fit; otherwise it is cut with an ellipsis.
 */
public class AutoScrollTextView extends AppCompatTextView {

    private boolean textScrolled;

    public AutoScrollTextView(Context context) {
        this(context, null);
    }

    public AutoScrollTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoScrollTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSingleLine(true);
        setMarqueeRepeatLimit(-1);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public boolean getTextScrolled() {
        return textScrolled;
    }

    public void setTextScrolled(boolean scrolled) {
        textScrolled = scrolled;
        setEllipsize(scrolled ? TextUtils.TruncateAt.MARQUEE : TextUtils.TruncateAt.END);
        // A marquee runs only in a selected (or focused) text view.
        setSelected(scrolled);
    }
}
