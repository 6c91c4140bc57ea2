/*
 * Holds one timed caption: its start and end times, its main and optional secondary text, and its
 * highlight and lock flags, plus a StaticLayout built on demand for drawing. buildLayout must run
 * before getLayout returns anything, and getLayoutHeight reports 0 until then. Items sort by start
 * time.
 */
package com.quasato.lorrenia.capturelib.recordingtrimmer.ui;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

class CaptionItem implements Comparable {

    private long startTime, endTime;
    private String text;
    private String subText;
    private StaticLayout layout;
    /**
     * Float.MIN_VALUE marks the height as not yet measured. buildLayout resets it, so every new
     * layout forces the caller to measure again.
     */
    private float cachedHeight = Float.MIN_VALUE;
    private boolean isHighlighted, isLocked;

    @Override
    public int compareTo(Object o) {
        return compareStartTo((CaptionItem) o);
    }

    CaptionItem(long startTime, long endTime, String text, String subText,
                boolean isHighlighted, boolean isLocked) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.text = text;
        this.subText = subText;
        this.isHighlighted = isHighlighted;
        this.isLocked = isLocked;
    }

    void buildLayout(TextPaint paint, int width, int gravity) {
        // 1 aligns to the start, 2 to the end, anything else is centered
        Layout.Alignment align = Layout.Alignment.ALIGN_CENTER;
        switch (gravity) {
            case 1:
                align = Layout.Alignment.ALIGN_NORMAL;
                break;
            case 2:
                align = Layout.Alignment.ALIGN_OPPOSITE;
                break;
        }

        // A spacing multiplier of 1.0 and an extra of 0 keep the default line spacing. The
        // secondary text, if any, goes on its own line.
        layout = new StaticLayout(buildText(), paint, width, align, 1.0f, 0, false);

        cachedHeight = Float.MIN_VALUE;
    }

    long getStartTime() {
        return startTime;
    }

    long getEndTime() {
        return endTime;
    }

    StaticLayout getLayout() {
        return layout;
    }

    int getLayoutHeight() {
        return layout == null ? 0 : layout.getHeight();
    }

    public float getCachedHeight() {
        return cachedHeight;
    }

    public void setCachedHeight(float cachedHeight) {
        this.cachedHeight = cachedHeight;
    }

    private String buildText() {

        if (!TextUtils.isEmpty(subText)) {
            return text + "\n" + subText;
        }

        return text;
    }


    /**
     * A null argument sorts after this item. The difference is cast to int, so an item starting at
     * 1500 ms compared with one at 1000 ms gives 500.
     */
    public int compareStartTo(CaptionItem pCaptionItem2) {
        if (pCaptionItem2 == null) {
            return -1;
        }
        return (int) (this.startTime - pCaptionItem2.getStartTime());
    }

    public boolean isHighlighted() {
        return isHighlighted;
    }

    public boolean isLocked() {
        return isLocked;
    }
}
