package com.lorrenia.framework.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The app's own fonts (res/font), found by name: "Oswald-Medium" is res/font/oswald_medium. Each
 * font is loaded once.
 */
public class FontUtils {

    private static final Map<String, Typeface> fonts = new HashMap<>();

    /**
     * Sets the named font on the view; a name without a font leaves the view's own.
     */
    public static void setTypeface(TextView view, String name, Context context) {
        Typeface typeface = getTypeface(name, context);
        if (typeface != null) {
            view.setTypeface(typeface);
        }
    }

    /**
     * The named font, or null when the app has none of that name.
     */
    public static synchronized Typeface getTypeface(String name, Context context) {
        if (fonts.containsKey(name)) {
            return fonts.get(name);
        }
        String resName = name.toLowerCase(Locale.ROOT).replace('-', '_');
        int id = context.getResources().getIdentifier(resName, "font", context.getPackageName());
        Typeface typeface = null;
        if (id != 0) {
            try {
                typeface = ResourcesCompat.getFont(context, id);
            } catch (Resources.NotFoundException e) {
                Logger2.e("FontUtils", "font " + name + " not loaded");
            }
        }
        fonts.put(name, typeface);
        return typeface;
    }
}
