package com.lorrenia.quasato.general.view.loopviewpager;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

/**
 * The pages of a {@link LoopViewPager}: {@link #getCount()} is the number of real pages, and each
 * page's view comes from {@link #createItemView}. With looping off (set before the adapter is given
 * to the pager) the pages don't go round: the pager shows each once.
 */
public abstract class LoopPagerAdapter extends PagerAdapter {

    private boolean looping = true;

    public boolean isLooping() {
        return looping;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /**
     * The view of the real page at the position (view: a view to reuse, or null).
     */
    public abstract View createItemView(int position, View view, ViewGroup parent);

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = createItemView(position, null, container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
