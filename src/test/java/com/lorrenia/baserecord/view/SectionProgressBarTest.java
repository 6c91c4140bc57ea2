/*
 * Drives SectionProgressBar through its public calls and reads the result back with getProgress,
 * on a bar of max 100 built fresh for each test. Sections are recorded with updateProgress(value,
 * true), undone one at a time, cleared by reset and extended by a residual share of what lies past
 * the last section. The last test builds a bar with the showText attribute and draws it onto a
 * Canvas that records the paint color of each drawText call, so the text color can be checked
 * without a screen.
 */
package com.lorrenia.baserecord.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.lorrenia.baserecord.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SectionProgressBarTest {

    /**
     * Rebuilt in setUp before every test, so no sections carry over from one test to the next.
     */
    private SectionProgressBar bar;

    @Before
    public void setUp() {
        bar = new SectionProgressBar(RuntimeEnvironment.getApplication());
        bar.setMax(100);
    }

    @Test
    public void deletingSectionsFallsBackToTheSectionBefore() {
        bar.updateProgress(30, true);
        bar.updateProgress(60, true);
        bar.setProgress(75);

        // Each delete drops the last section; progress falls back to the section before it.
        bar.undoLastSection();
        assertEquals(30, bar.getProgress());
        bar.undoLastSection();
        // The second undo drops 30; with no section left before it, progress falls to 0.
        assertEquals(0, bar.getProgress());
        bar.undoLastSection();
        // An undo with no sections left keeps progress at 0 and throws nothing.
        assertEquals(0, bar.getProgress());
    }

    @Test
    public void progressAboveMaxIsIgnored() {
        bar.updateProgress(40, true);
        // 150 is above the max of 100, so it is dropped and progress stays at the 40 section.
        bar.updateProgress(150, true);
        assertEquals(40, bar.getProgress());
        // 150 was not kept as a section: one undo leaves nothing.
        bar.undoLastSection();
        assertEquals(0, bar.getProgress());
    }

    @Test
    public void residualPercentCountsFromTheLastSection() {
        bar.updateProgress(40, true);
        bar.setResidualProgressPercent(0.5f);
        // The share counts from the last section to max: 40 + 0.5 × (100 − 40) = 70.
        assertEquals(70, bar.getProgress());
        // Only a share strictly between 0 and 1 moves it.
        bar.setResidualProgressPercent(1f);
        bar.setResidualProgressPercent(0f);
        assertEquals(70, bar.getProgress());
    }

    @Test
    public void resetDropsAllSections() {
        bar.updateProgress(20, true);
        bar.updateProgress(50, true);
        bar.reset();
        assertEquals(0, bar.getProgress());
        // After reset a new 10 section is the only one, so undoing it returns to 0 rather than to
        // the earlier 20 or 50.
        bar.updateProgress(10, true);
        bar.undoLastSection();
        assertEquals(0, bar.getProgress());
    }

    @Test
    public void aThirdOfMaxShowsItsPercentInTheMiddleColor() {
        SectionProgressBar shown = new SectionProgressBar(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.capturelib_p_showText, "true").build());
        shown.setProgress(33);
        List<Integer> colors = new ArrayList<>();
        // Only this drawText overload is overridden to record the paint color; every other draw
        // call goes to a plain Canvas with no bitmap.
        shown.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                colors.add(paint.getColor());
            }
        });
        // A single-element list checks both that progress 33 draws exactly one text and that its
        // color is Color.BLUE.
        assertEquals(Collections.singletonList(Color.BLUE), colors);
    }
}
