/*
 * Checks how TagGroup wraps adapter views into rows and what it does with views past a row limit.
 * Each test gives it a Tags adapter whose data makes one 40 x 20 px child per item, and measures
 * it at exactly 100 px wide with no height limit. It then sets setMaxRow, measures and lays out
 * again, and reads overflow, height, child positions and widths. The mdpi qualifier fixes density
 * at 1, so any dp size in TagGroup is the same number of pixels.
 */
package com.lorrenia.framework.view.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "mdpi")
public class TagGroupTest {

    /** Tags of a fixed 40 x 20 px. */
    static class Tags extends FlowViewAdapter {
        @Override
        public View createView(ViewGroup parent, Object model) {
            View view = new View(parent.getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(40, 20));
            return view;
        }
    }

    @Test
    public void tagsWrapIntoRowsAndThoseBeyondTheLastRowAreLeftOut() {
        TagGroup group = new TagGroup(RuntimeEnvironment.getApplication());
        Tags tags = new Tags();
        group.setAdapter(tags);
        tags.setData(Arrays.<Object>asList("a", "b", "c", "d", "e"));
        int width = MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY);
        // UNSPECIFIED lets the group report the height its rows need.
        int height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        // 100 px hold two tags and the 6 px gap between them: three rows.
        group.measure(width, height);
        assertFalse(group.isOverflow());
        // Five tags at two per row make rows of 2, 2 and 1: 3 x 20 + 2 x 6 = 72 px.
        assertEquals(20 * 3 + 6 * 2, group.getMeasuredHeight());

        group.setMaxRow(2);
        group.measure(width, height);
        // Layout sets child positions and widths, so it must run before they are read.
        group.layout(0, 0, 100, group.getMeasuredHeight());
        assertTrue(group.isOverflow());
        assertEquals(20 * 2 + 6, group.getMeasuredHeight());
        // Child 1 starts after child 0's 40 px plus the 6 px gap.
        assertEquals(46, group.getChildAt(1).getLeft());
        // The fifth tag falls past row 2 and stays a child with zero width.
        assertEquals(0, group.getChildAt(4).getWidth());
    }

    @Test
    public void aShortTagAfterOneLeftOutIsLeftOutToo() {
        TagGroup group = new TagGroup(RuntimeEnvironment.getApplication());
        Tags tags = new Tags();
        group.setAdapter(tags);
        tags.setData(Arrays.<Object>asList("a", "b", "c"));
        // Children exist as soon as data is set. At 80 px, 40 + 6 + 80 = 126 > 100, so this tag
        // cannot share a row with the first.
        group.getChildAt(1).getLayoutParams().width = 80;
        int width = MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        group.measure(width, height);

        // "b" does not fit beside "a" on the only row; "c" would, but comes after a left-out tag.
        group.setMaxRow(1);
        group.measure(width, height);
        group.layout(0, 0, 100, group.getMeasuredHeight());
        // 40 + 6 + 40 = 86 fits in 100, yet the third tag still gets zero width.
        assertEquals(0, group.getChildAt(2).getWidth());
    }
}
