package com.lorrenia.framework.utils;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Patterns;

import java.util.Locale;

/**
 * Text helpers: emptiness, number and date formats, URL parameters and spans on a part of a text.
 * Dates are kept as "yyyy-MM" or "yyyy-MM-dd" text.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * The text without its blanks (spaces, tabs, line breaks); "" for none.
     */
    public static String replaceBlank(String text) {
        return text == null ? "" : text.replaceAll("\\s", "");
    }

    /**
     * The number, or 0 when text is not one.
     */
    public static long toLong(String text) {
        if (text == null) {
            return 0L;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * True when the whole text is a phone number (digits with the usual +, spaces, dashes and
     * brackets), as when a contact's name is only its number.
     */
    public static boolean isPhoneNumber(String text) {
        return text != null && Patterns.PHONE.matcher(text.trim()).matches();
    }

    /**
     * A number made from the text (its hash code), the same for the same text; 0 for null.
     */
    public static int stringHash(String text) {
        return text == null ? 0 : text.hashCode();
    }

    // ---- numbers

    /**
     * Short form of a count: 999 stays "999", 1200 is "1.2K", 3400000 is "3.4M", 5000000000 is
     * "5B".
     */
    public static String formatCount(long count) {
        if (count < 1000) {
            return String.valueOf(count);
        }
        if (count < 1000000L) {
            return shorten(count / 1000.0) + "K";
        }
        if (count < 1000000000L) {
            return shorten(count / 1000000.0) + "M";
        }
        return shorten(count / 1000000000.0) + "B";
    }

    public static String formatCount(int count) {
        return formatCount((long) count);
    }

    public static String formatNumber(long number) {
        return formatCount(number);
    }

    public static String formatNumber(int number) {
        return formatCount((long) number);
    }

    private static String shorten(double value) {
        String text = String.format(Locale.US, "%.1f", Math.floor(value * 10) / 10);
        return text.endsWith(".0") ? text.substring(0, text.length() - 2) : text;
    }

    // ---- dates

    /**
     * "2019-05" or "2019-05-03" shown as "2019.05" or "2019.05.03"; null gives "".
     */
    public static String formatDisplayDate(String date) {
        return date == null ? "" : date.trim().replace('-', '.');
    }

    public static String formatDate(String date) {
        return formatDisplayDate(date);
    }

    /**
     * The digits of a date, for comparing dates as numbers: "2019.05" gives "201905".
     */
    public static String getDateParam(String date) {
        return date == null ? "" : date.replaceAll("[^0-9]", "");
    }

    /**
     * A birthday in any of "yyyy.MM.dd", "yyyy/MM/dd" or "yyyy-MM-dd", as "yyyy-MM-dd".
     */
    public static String formatBirthday(String birthday) {
        if (birthday == null) {
            return "";
        }
        String[] parts = birthday.trim().split("[./-]");
        if (parts.length != 3) {
            return birthday;
        }
        try {
            return String.format(Locale.US, "%04d-%02d-%02d", Integer.parseInt(parts[0]),
                    Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
        } catch (NumberFormatException e) {
            return birthday;
        }
    }

    // ---- URLs

    /**
     * The text encoded for a URL's query (UTF-8); null gives "".
     */
    public static String urlEncode(String text) {
        return text == null ? "" : Uri.encode(text);
    }

    /**
     * Adds key=value (encoded) to the URL's query; a null or empty URL or key leaves it as it is.
     */
    public static String appendParamToUrl(String url, String key, String value) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(key)) {
            return url;
        }
        return Uri.parse(url).buildUpon().appendQueryParameter(key, value == null ? "" : value).build().toString();
    }

    public static String appendQueryParameter(String url, String key, String value) {
        return appendParamToUrl(url, key, value);
    }

    /**
     * The URL without its query, fragment and trailing slash, for comparing two URLs of one file.
     */
    public static String normalizeUrl(String url) {
        if (url == null) {
            return null;
        }
        String result = url;
        int cut = result.indexOf('#');
        if (cut >= 0) {
            result = result.substring(0, cut);
        }
        cut = result.indexOf('?');
        if (cut >= 0) {
            result = result.substring(0, cut);
        }
        while (result.endsWith("/")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    // ---- spans

    /**
     * Puts span on the first occurrence of target in text, with the given span flags.
     */
    public static SpannableString applySpan(CharSequence text, String target, int flags, Object span) {
        SpannableString result = new SpannableString(text == null ? "" : text);
        int start = TextUtils.isEmpty(target) ? -1 : result.toString().indexOf(target);
        if (start >= 0) {
            result.setSpan(span, start, start + target.length(), flags);
        }
        return result;
    }

    /**
     * text with its first occurrence of tag in the colour colorRes (a resource), say "[Draft]" before a
     * chat's draft.
     */
    public static SpannableStringBuilder buildTagSpannable(String text, String tag, int colorRes) {
        SpannableStringBuilder result = new SpannableStringBuilder(text == null ? "" : text);
        int start = TextUtils.isEmpty(tag) ? -1 : result.toString().indexOf(tag);
        if (start >= 0) {
            result.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(colorRes)), start, start + tag.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }

    public static SpannableStringBuilder setClickSpan(SpannableStringBuilder text, String target, Object span) {
        int start = TextUtils.isEmpty(target) ? -1 : text.toString().indexOf(target);
        if (start >= 0) {
            text.setSpan(span, start, start + target.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    /**
     * Colours every occurrence of keyword in text.
     */
    public static SpannableString highlightKeyword(String text, String keyword, int colorRes, boolean ignoreCase) {
        SpannableString result = new SpannableString(text == null ? "" : text);
        if (TextUtils.isEmpty(keyword) || text == null) {
            return result;
        }
        String haystack = ignoreCase ? text.toLowerCase(Locale.ROOT) : text;
        String needle = ignoreCase ? keyword.toLowerCase(Locale.ROOT) : keyword;
        int color = ResourceUtils.getColor(colorRes);
        for (int start = haystack.indexOf(needle); start >= 0; start = haystack.indexOf(needle, start + needle.length())) {
            result.setSpan(new ForegroundColorSpan(color), start, start + needle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }

    /**
     * origin with the first occurrence of word shown at dp size.
     */
    public static SpannableString setTextSize(String origin, String word, int dp) {
        return applySpan(origin, word, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, new AbsoluteSizeSpan(dp, true));
    }

    /**
     * The characters from start to end shown at dp size.
     */
    public static SpannableStringBuilder setTextSize(SpannableStringBuilder text, int start, int end, int dp) {
        text.setSpan(new AbsoluteSizeSpan(dp, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    /**
     * The characters from start to end in the colour colorRes.
     */
    public static SpannableStringBuilder setTextColor(SpannableStringBuilder text, int start, int end, int colorRes) {
        text.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(colorRes)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    /**
     * The first occurrence of target shown at dp size; the same builder.
     */
    public static SpannableStringBuilder setSizeSpan(SpannableStringBuilder text, String target, int dp) {
        return setClickSpan(text, target, new AbsoluteSizeSpan(dp, true));
    }

    /**
     * The first occurrence of target in the colour colorRes; the same builder.
     */
    public static SpannableStringBuilder setColorSpan(SpannableStringBuilder text, String target, int colorRes) {
        return setClickSpan(text, target, new ForegroundColorSpan(ResourceUtils.getColor(colorRes)));
    }

    /**
     * The first occurrence of target in the Typeface style (bold, italic ...); the same builder.
     */
    public static SpannableStringBuilder setStyleSpan(SpannableStringBuilder text, String target, int style) {
        return setClickSpan(text, target, new StyleSpan(style));
    }

    /**
     * The first occurrence of word replaced by value (null as ""), which then carries the
     * typeface style (when not NORMAL), the dp size (when above 0), clickSpan (when given) and,
     * when colored, the colour colorRes. A text without word comes back as it is.
     */
    public static SpannableStringBuilder replaceWordWithSpan(SpannableStringBuilder text, String word, String value,
                                                             int typeface, int textSize, Object clickSpan,
                                                             boolean colored, int colorRes) {
        int start = TextUtils.isEmpty(word) ? -1 : text.toString().indexOf(word);
        if (start < 0) {
            return text;
        }
        String replacement = value == null ? "" : value;
        int end = start + replacement.length();
        text.replace(start, start + word.length(), replacement);
        if (typeface != Typeface.NORMAL) {
            text.setSpan(new StyleSpan(typeface), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (textSize > 0) {
            text.setSpan(new AbsoluteSizeSpan(textSize, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (clickSpan != null) {
            text.setSpan(clickSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (colored) {
            text.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(colorRes)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    /**
     * text cut to at most maxChars characters (whole code points) and to what fits in maxWidth
     * pixels at textSize pixels, with "…" in the place of what was cut; text that fits is returned
     * as it is.
     */
    public static String cutString(String text, float textSize, int maxWidth, int maxChars) {
        if (text == null || text.isEmpty()) {
            return text == null ? "" : text;
        }
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        int count = text.codePointCount(0, text.length());
        if (count <= maxChars && paint.measureText(text) <= maxWidth) {
            return text;
        }
        String ellipsis = "\u2026";
        int keep = Math.min(count, maxChars);
        while (keep > 0) {
            String cut = text.substring(0, text.offsetByCodePoints(0, keep)) + ellipsis;
            if (paint.measureText(cut) <= maxWidth) {
                return cut;
            }
            keep--;
        }
        return ellipsis;
    }

    /**
     * A user's name as a room's banner shows it: at most 10 characters (whole code points), with
     * "\u2026" in the place of what was cut; null gives "".
     */
    public static String getShortName(String name) {
        if (name == null) {
            return "";
        }
        if (name.codePointCount(0, name.length()) <= 10) {
            return name;
        }
        return name.substring(0, name.offsetByCodePoints(0, 10)) + "\u2026";
    }
}
