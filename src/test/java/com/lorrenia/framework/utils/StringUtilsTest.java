/*
 * Checks that StringUtils.replaceWordWithSpan swaps a token in a SpannableStringBuilder for a
 * value. It must put click, style and colour spans over exactly the inserted value, and leave text
 * that lacks the token unchanged.
 */
package com.lorrenia.framework.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;

import com.lorrenia.framework.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StringUtilsTest {

    @Test
    public void aMessageTokenIsReplacedByItsValueWithTheValuesSpans() {
        // Set before the call so that any code reading App.INSTANCE finds the Robolectric
        // application.
        App.INSTANCE = RuntimeEnvironment.getApplication();
        ClickableSpan link = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            }
        };
        SpannableStringBuilder text = new SpannableStringBuilder("%1 liked your song");

        // The two-character token "%1" is replaced by the three-character value. The spans are
        // therefore expected to cover positions 0 to 3 of the result, not 0 to 2.
        StringUtils.replaceWordWithSpan(text, "%1", "Mia", Typeface.BOLD, -1, link, true,
                android.R.color.black);
        // "%2" does not occur in this text, so the returned builder must read the same. This call
        // passes no click span and no colour resource.
        SpannableStringBuilder untouched = StringUtils.replaceWordWithSpan(
                new SpannableStringBuilder("no token"), "%2", "Leo", Typeface.NORMAL, -1, null, false, 0);

        assertEquals("Mia liked your song", text.toString());
        ClickableSpan[] clicks = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, clicks.length);
        assertEquals(0, text.getSpanStart(clicks[0]));
        assertEquals(3, text.getSpanEnd(clicks[0]));
        assertEquals(1, text.getSpans(0, 3, StyleSpan.class).length);
        assertEquals(1, text.getSpans(0, 3, ForegroundColorSpan.class).length);
        assertEquals("no token", untouched.toString());
    }
}
