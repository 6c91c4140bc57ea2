/*
 * Fills the fragment's tab layout and view pager fields with views found by id in the inflated
 * layout, and clears them again on unbind. findRequiredViewAsType fails if a view is missing or of
 * the wrong type.
 */
package com.lorrenia.quasato.search.fragment;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.flyco.tablayout.SlidingTabLayout;
import com.lorrenia.quasato.R;

public class SearchLiveSonglistFragment_ViewBinding implements Unbinder {
    private SearchLiveSonglistFragment target;

    public SearchLiveSonglistFragment_ViewBinding(SearchLiveSonglistFragment target, View source) {
        this.target = target;

        target.mSlidingTabLayout = Utils.findRequiredViewAsType(source, R.id.sing_tabLayout, "field 'mSlidingTabLayout'", SlidingTabLayout.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.sing_viewPager, "field 'mViewPager'", ViewPager.class);
    }

    @Override
    public void unbind() {
        SearchLiveSonglistFragment target = this.target;
        // target is cleared before the fields, so a second unbind call hits this check and throws
        // instead of clearing the fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSlidingTabLayout = null;
        target.mViewPager = null;
    }
}
