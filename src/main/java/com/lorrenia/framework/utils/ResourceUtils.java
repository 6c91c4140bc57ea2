package com.lorrenia.framework.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.text.BidiFormatter;

import com.lorrenia.framework.App;

import java.util.Locale;

/**
 * Reads the app's resources (strings, colours, sizes, drawables) through App.INSTANCE, converts
 * dp to pixels, and tidies text for display in either writing direction.
 */
public class ResourceUtils {

    private static Context context() {
        return App.INSTANCE;
    }

    private static Resources resources() {
        return App.INSTANCE.getResources();
    }

    // ---- strings

    public static String getString(int resId) {
        return resources().getString(resId);
    }

    /** Kotlin callers hand their arguments as one array (arrayOf(...)): its items are the arguments. */
    public static String getString(int resId, Object... args) {
        return resources().getString(resId, args.length == 1 && args[0] instanceof Object[] ? (Object[]) args[0] : args);
    }

    public static String formatString(int resId, Object... args) {
        return resources().getString(resId, args);
    }

    public static String getFormattedString(int resId, Object... args) {
        return resources().getString(resId, args);
    }

    public static String[] getStringArray(int resId) {
        return resources().getStringArray(resId);
    }

    public static int[] getIntArray(int resId) {
        return resources().getIntArray(resId);
    }

    /**
     * The plural form for count, with count filled in.
     */
    public static String getQuantityString(int resId, int count) {
        return resources().getQuantityString(resId, count, count);
    }

    public static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

    public static String safeText(String text) {
        return text == null ? "" : text;
    }

    /**
     * Wraps text so that it keeps its own direction inside text of the other direction (a Latin
     * name in an Arabic sentence, say). Null gives "".
     */
    public static CharSequence formatText(CharSequence text) {
        if (text == null) {
            return "";
        }
        return BidiFormatter.getInstance().unicodeWrap(text);
    }

    public static CharSequence toDisplayText(CharSequence text) {
        return formatText(text);
    }

    /**
     * "tag" gives "#tag"; a label that already starts with '#' is kept.
     */
    public static String formatHashTag(String label) {
        if (label == null) {
            return "";
        }
        return label.startsWith("#") ? label : "#" + label;
    }

    @SuppressWarnings("deprecation")
    public static Spanned toSpanned(String html) {
        String source = html == null ? "" : html;
        return Build.VERSION.SDK_INT >= 24 ? Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(source);
    }

    /**
     * The text with any HTML markup removed.
     */
    public static String toPlainText(String html) {
        return toSpanned(html).toString();
    }

    /**
     * True when the default font has a glyph for every character of both texts.
     */
    public static boolean isTextSupported(String text, String other) {
        Paint paint = new Paint();
        return hasGlyphs(paint, text) && hasGlyphs(paint, other);
    }

    private static boolean hasGlyphs(Paint paint, String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);
            if (Character.isWhitespace(cp)) {
                continue;
            }
            if (!paint.hasGlyph(new String(Character.toChars(cp)))) {
                return false;
            }
        }
        return true;
    }

    // ---- colours, drawables, sizes

    public static int getColor(int resId) {
        return ContextCompat.getColor(context(), resId);
    }

    /**
     * The colour, or 0 (transparent) when the id is not a colour.
     */
    public static int safeColor(int resId) {
        try {
            return getColor(resId);
        } catch (Resources.NotFoundException e) {
            return 0;
        }
    }

    /**
     * The colour that the theme of context gives the attribute attr; 0 when it gives none.
     */
    public static int getThemeColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (context == null || !context.getTheme().resolveAttribute(attr, value, true)) {
            return 0;
        }
        return value.resourceId != 0 ? ContextCompat.getColor(context, value.resourceId) : value.data;
    }

    public static Drawable getColorDrawable(int resId) {
        return new ColorDrawable(getColor(resId));
    }

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(context(), resId);
    }

    /**
     * "android.resource://&lt;package&gt;/&lt;id&gt;", which image loaders accept as a URL.
     */
    public static String getDrawableUri(int resId) {
        return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context().getPackageName() + "/" + resId;
    }

    public static Bitmap getBitmap(int resId) {
        Drawable drawable = getDrawable(resId);
        if (drawable == null) {
            return BitmapFactory.decodeResource(resources(), resId);
        }
        return getBitmap(drawable);
    }

    /**
     * Draws the drawable at its own size (1x1 when it has none) into a new bitmap.
     */
    public static Bitmap getBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static float getDimension(int resId) {
        return resources().getDimension(resId);
    }

    public static int getDimen(int resId) {
        return resources().getDimensionPixelSize(resId);
    }

    public static int getPixelSize(int resId) {
        return resId == 0 ? 0 : resources().getDimensionPixelSize(resId);
    }

    public static float getFraction(int resId) {
        return resources().getFraction(resId, 1, 1);
    }

    /**
     * The density bucket name, e.g. "xxhdpi".
     */
    public static String getDensity() {
        return DeviceUtils.getDensity();
    }

    // ---- dp to pixels (rounded)

    public static int dpToPx(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources().getDisplayMetrics()));
    }

    public static int dpToPx(int dp) {
        return dpToPx((float) dp);
    }

    public static int dp(float dp) {
        return dpToPx(dp);
    }

    public static int dp(int dp) {
        return dpToPx((float) dp);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int dp2px(int dp) {
        return dpToPx((float) dp);
    }

    public static int dip2px(float dp) {
        return dpToPx(dp);
    }

    public static int dip2px(int dp) {
        return dpToPx((float) dp);
    }

    public static int dpFloatToPx(float dp) {
        return dpToPx(dp);
    }

    public static int dpToPxInt(int dp) {
        return dpToPx((float) dp);
    }

    // ---- writing direction

    /**
     * True when the app's layout runs right to left (Arabic, Hebrew, Urdu ...).
     */
    public static boolean isRtl() {
        return resources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL
                || TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isRTL() {
        return isRtl();
    }

    public static boolean isMirrored() {
        return isRtl();
    }

    public static boolean shouldReverseOrder() {
        return isRtl();
    }

    // ---- clipboard and toast

    public static void copyToClipboard(String label, String text) {
        ClipboardManager clipboard = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
        }
    }

    /**
     * Puts text on the clipboard under the given label.
     */
    public static void putString(String label, String text) {
        copyToClipboard(label, text);
    }

    public static void showToast(String text) {
        Toast.makeText(context(), text, Toast.LENGTH_SHORT).show();
    }
}
