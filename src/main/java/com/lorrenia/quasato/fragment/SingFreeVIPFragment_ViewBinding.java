/*
 * Binds SingFreeVIPFragment's tab layout and view pager by id from the inflated view, and throws
 * if either is missing or of the wrong type. Neither view has a click handler, so no views are
 * kept here; unbind clears both fields, and a second unbind throws IllegalStateException.
 */
package com.lorrenia.quasato.fragment;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.lorrenia.quasato.R;

public class SingFreeVIPFragment_ViewBinding implements Unbinder {
    private SingFreeVIPFragment target;

    public SingFreeVIPFragment_ViewBinding(SingFreeVIPFragment target, View source) {
        this.target = target;

        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.fragmentSinglistTabLayout, "field 'tabLayout'", TabLayout.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.fragmentSinglistViewPager, "field 'viewPager'", ViewPager.class);
    }

    @Override
    public void unbind() {
        SingFreeVIPFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tabLayout = null;
        target.viewPager = null;
    }
}
