/*
 * Keeps ten time marks read from SystemClock.elapsedRealtime, which counts from boot including
 * deep sleep and ignores wall-clock changes.
 */
package com.lorrenia.common.utils.stats;

import android.os.SystemClock;

/**
 * A group of time marks
 *
 * usage:
 *   SlotTimer t = new SlotTimer();
 *   t.markNow(1);
 *   ....
 *   t.markNow(2);
 *   t.elapsedSince(1); // time from markNow(1)
 *
 */
public class SlotTimer {
    public long[] slotTimes;

    public SlotTimer() {
        // 最多10处需要用计时器
        slotTimes = new long[10];
    }

    public void markNow(int slotIndex) {
        set(slotIndex, SystemClock.elapsedRealtime());
    }

    public long getSlot(int slotIndex) {
        // -2 signals an index outside 0..9.
        if (slotIndex < 0 || slotIndex > 9) {
            return -2;
        }
        return slotTimes[slotIndex];
    }

    public void clear(int slotIndex) {
        set(slotIndex, 0);
    }

    public void set(int slotIndex, long time) {
        // Out-of-range indices are ignored without any signal.
        if (slotIndex < 0 || slotIndex > 9) {
            return;
        }
        slotTimes[slotIndex] = time;
    }

    public long elapsedSince(int slotIndex) {
        if (slotIndex < 0 || slotIndex > 9) {
            return -2;
        }

        // A slot at or below 0, for example never marked or cleared, yields -1 instead of the time
        // since boot.
        if (slotTimes[slotIndex] <= 0) {
            return -1;
        }

        return SystemClock.elapsedRealtime() - slotTimes[slotIndex];
    }
}
