/*
 * Wraps a LoopPagerAdapter in an adapter holding LOOPS copies of its pages and starts in the
 * middle copy, so the user can swipe round in either direction for a long time. Positions inside
 * the ViewPager are virtual: getCurrentItem maps them back to real pages by remainder, and
 * setCurrentItem turns a real page into the nearest virtual one.
 */
package com.lorrenia.quasato.general.view.loopviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A pager whose pages go round: after the last comes the first again, both ways. It shows a
 * {@link LoopPagerAdapter}'s real pages many times over and starts in the middle; page-change
 * listeners get those virtual positions (a real page is position % real count), while
 * {@link #getCurrentItem()} and {@link #setCurrentItem(int)} speak of real pages.
 */
public class LoopViewPager extends ViewPager {

    private static final int LOOPS = 1000;

    private LoopPagerAdapter loopAdapter;

    private boolean pagingEnabled = true;

    public LoopViewPager(@NonNull Context context) {
        super(context);
    }

    public LoopViewPager(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** With paging off, a swipe doesn't turn the page (setCurrentItem still does). */
    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With paging off, touches are neither intercepted nor consumed, so children and parents
        // get them.
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onTouchEvent(ev);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        if (adapter instanceof LoopPagerAdapter) {
            loopAdapter = (LoopPagerAdapter) adapter;
            super.setAdapter(new LoopWrapper(loopAdapter));
            int count = loopAdapter.getCount();
            if (count > 1 && loopAdapter.isLooping()) {
                // Starts in the middle of the virtual range: with 3 pages the count is 3000 and
                // the start is 1500, which is real page 0 (1500 % 3), leaving about 500 loops free
                // each way.
                super.setCurrentItem(count * (LOOPS / 2), false);
            }
        } else {
            // A plain adapter clears the loop adapter, so realCount is 0 and positions pass
            // through unchanged.
            loopAdapter = null;
            super.setAdapter(adapter);
        }
    }

    private int realCount() {
        return loopAdapter == null ? 0 : loopAdapter.getCount();
    }

    @Override
    public int getCurrentItem() {
        int count = realCount();
        // A virtual position of 1502 with 3 real pages gives page 2.
        return count > 0 ? super.getCurrentItem() % count : super.getCurrentItem();
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    /**
     * Goes to the real page by the shortest way round.
     */
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        int count = realCount();
        // Without looping, the real page number is also the virtual one.
        if (count <= 1 || !loopAdapter.isLooping()) {
            super.setCurrentItem(item, smoothScroll);
            return;
        }
        int virtual = super.getCurrentItem();
        // Takes the forward steps to the page, folded into -count/2..count/2. With 5 pages at
        // virtual 2500 (real 0), item 4 gives 4, which is more than 2, so it becomes -1: one step
        // back to 2499. Item 2 gives 2 and stays forward.
        int delta = Math.floorMod(item - virtual % count, count);
        if (delta > count / 2) {
            delta -= count;
        }
        super.setCurrentItem(virtual + delta, smoothScroll);
    }

    private static class LoopWrapper extends PagerAdapter {

        private final LoopPagerAdapter real;

        LoopWrapper(LoopPagerAdapter real) {
            this.real = real;
            // Passes the real adapter's change notices on to the wrapper, which the ViewPager
            // itself watches.
            real.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            int count = real.getCount();
            // With one page or none, or with looping off, paging is plain and uses the real count.
            return count > 1 && real.isLooping() ? count * LOOPS : count;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            return real.instantiateItem(container, position % real.getCount());
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            real.destroyItem(container, position % real.getCount(), object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return real.isViewFromObject(view, object);
        }
    }
}
