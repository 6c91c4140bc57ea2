package com.lorrenia.quasato.util;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

/** A recording's grade ("SSS", "A" ...) as the lists show it: bold, in a color and a size. */
public class GradeSpanHelper {

    private GradeSpanHelper() {
    }

    /** The grade in bold, in color and at sizeDp; an empty text for no grade. */
    public static SpannableString createGradeSpan(String grade, int color, int sizeDp) {
        String text = grade == null ? "" : grade;
        SpannableString span = new SpannableString(text);
        if (!text.isEmpty()) {
            span.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new AbsoluteSizeSpan(sizeDp, true), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }
}
