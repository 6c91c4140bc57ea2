/*
 * Checks that AspectFrameLayout measures itself as the largest box of its set width-to-height
 * ratio that fits the given measure specs.
 */
package com.lorrenia.framework.view;

import static org.junit.Assert.assertEquals;

import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AspectFrameLayoutTest {

    @Test
    public void theFrameTakesTheLargestBoxOfItsShapeThatFits() {
        AspectFrameLayout frame = new AspectFrameLayout(RuntimeEnvironment.getApplication());
        frame.setAspectRatio(9f / 16f);

        // The width is exactly 900 and the height at most 800, with a ratio of 9/16. The full
        // width would need a height of 1600, which is too tall, so the height is capped at 800 and
        // the width becomes 800 × 9/16 = 450.
        frame.measure(MeasureSpec.makeMeasureSpec(900, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.AT_MOST));
        assertEquals(450, frame.getMeasuredWidth());
        assertEquals(800, frame.getMeasuredHeight());

        frame.setAspectRatio(4f / 3f);
        // With the height unspecified, the 900 width is kept and the height becomes 900 × 3/4 =
        // 675.
        frame.measure(MeasureSpec.makeMeasureSpec(900, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals(900, frame.getMeasuredWidth());
        assertEquals(675, frame.getMeasuredHeight());
    }
}
