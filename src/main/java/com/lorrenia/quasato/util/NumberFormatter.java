package com.lorrenia.quasato.util;

import android.text.SpannableString;

import com.lorrenia.framework.utils.StringUtils;
import com.lorrenia.framework.utils.date.DateUtils2;

import java.util.Locale;

/**
 * Numbers, times, sizes and grades as the lists and pages show them. Counts are shortened
 * ("1.2K"); grades are drawn by {@link GradeSpanHelper}.
 */
public class NumberFormatter {

    private NumberFormatter() {
    }

    /** A count, shortened: 999 stays "999", 1234 gives "1.2K". */
    public static String format(long number) {
        return StringUtils.formatCount(number);
    }

    public static String format(double number) {
        return StringUtils.formatCount((long) number);
    }

    public static String formatNumber(long number) {
        return StringUtils.formatCount(number);
    }

    public static String formatCount(long number) {
        return StringUtils.formatCount(number);
    }

    /** How long ago a time (seconds) was: "5 minutes ago", "Yesterday 10:02", a date. */
    public static String formatTime(long timestampSec) {
        return DateUtils2.formatRelativeTime(timestampSec);
    }

    /** A time (seconds) as a clock time: "18:05" on the 24-hour clock, else "6:05 PM". */
    public static String formatTime(boolean use24Hour, long timestampSec) {
        return DateUtils2.formatLocal(timestampSec * 1000L, use24Hour ? "HH:mm" : "h:mm a");
    }

    /** A size in bytes: "850 B", "12.3 KB", "4.5 MB", "1.2 GB". */
    public static String formatFileSize(double bytes) {
        if (bytes < 1024) {
            return String.format(Locale.US, "%.0f B", Math.max(0, bytes));
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes / 1024;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    /** A grade as text: upper case, "" for none. */
    public static String formatGrade(String grade) {
        return grade == null ? "" : grade.trim().toUpperCase(Locale.US);
    }

    // The lists name the grade span in several ways; all draw it the same.

    public static SpannableString format(String grade, int color, int sizeDp) {
        return GradeSpanHelper.createGradeSpan(grade, color, sizeDp);
    }

    public static SpannableString formatGrade(String grade, int color, int sizeDp) {
        return GradeSpanHelper.createGradeSpan(grade, color, sizeDp);
    }

    public static SpannableString colorSpan(String grade, int color, int sizeDp) {
        return GradeSpanHelper.createGradeSpan(grade, color, sizeDp);
    }

    public static SpannableString buildColoredText(String grade, int color, int sizeDp) {
        return GradeSpanHelper.createGradeSpan(grade, color, sizeDp);
    }

    public static SpannableString highlightGrade(String grade, int color, int sizeDp) {
        return GradeSpanHelper.createGradeSpan(grade, color, sizeDp);
    }
}
