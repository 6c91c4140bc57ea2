package com.lorrenia.quasato.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.lorrenia.quasato.general.bean.Category;
import com.lorrenia.quasato.general.view.hashtag.HashTagUtils;

import java.util.List;

/**
 * Turns a post's categories into clickable hashtags, to be appended after its description.
 */
public final class CategoryFormatter {

    private CategoryFormatter() {
    }

    /**
     * Each named category as " #name", styled and clickable like the hashtags in the text; the
     * leading space keeps them apart from a description before them. Empty for no categories.
     */
    public static CharSequence format(Context context, List<Category> categories, int normalColor, int pressedColor) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (categories == null) {
            return builder;
        }
        for (Category category : categories) {
            if (category == null || TextUtils.isEmpty(category.name)) {
                continue;
            }
            builder.append(' ');
            builder.append(HashTagUtils.parse("#" + category.name, context, normalColor, pressedColor));
        }
        return builder;
    }
}
