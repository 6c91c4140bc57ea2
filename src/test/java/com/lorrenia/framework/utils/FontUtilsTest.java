/*
 * Checks that FontUtils finds a typeface by name through a context and applies it to a TextView.
 * For an unknown name, lookup returns null and the view keeps whatever typeface it had.
 */
package com.lorrenia.framework.utils;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FontUtilsTest {

    @Test
    public void aFontIsFoundByItsNameAndAnUnknownNameLeavesTheView() {
        Context context = RuntimeEnvironment.getApplication();
        TextView scored = new TextView(context);
        TextView plain = new TextView(context);
        // The default typeface is captured first so the test can show the plain view was left
        // untouched.
        android.graphics.Typeface before = plain.getTypeface();

        FontUtils.setTypeface(scored, "Oswald-Medium", context);
        FontUtils.setTypeface(plain, "No-Such-Font", context);

        assertNotNull(FontUtils.getTypeface("Oswald-Medium", context));
        // assertSame requires a repeated lookup of the same name to return the very Typeface
        // instance already set on the view.
        assertSame(FontUtils.getTypeface("Oswald-Medium", context), scored.getTypeface());
        assertNull(FontUtils.getTypeface("No-Such-Font", context));
        assertSame(before, plain.getTypeface());
    }
}
