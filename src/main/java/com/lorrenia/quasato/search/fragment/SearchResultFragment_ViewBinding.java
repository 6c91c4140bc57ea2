/*
 * Connects SearchResultFragment's view fields to views in its layout and routes clicks on the
 * no-data refresh area to reConnect, all in the constructor. Each required lookup throws
 * IllegalStateException naming the field when its id is absent. unbind reverses the constructor's
 * work by clearing every field and the click listener, and it may run only once.
 */
package com.lorrenia.quasato.search.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;

import com.flyco.tablayout.SlidingTabLayout;
import com.lorrenia.quasato.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SearchResultFragment_ViewBinding implements Unbinder {
    private SearchResultFragment target;
    /**
     * Keeps the click-bound view so that unbind can detach its listener later.
     */
    private View view2131296940;

    public SearchResultFragment_ViewBinding(final SearchResultFragment target, View source) {
        this.target = target;
        target.layoutSearchResult = Utils.findRequiredView(source, R.id.lyt_result, "field \'layoutSearchResult\'");
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field \'tabLayout\'", SlidingTabLayout.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field \'viewPager\'", ViewPager.class);
        target.progressBar = Utils.findRequiredView(source, R.id.pb_loading, "field \'progressBar\'");
        target.layoutEmpty = Utils.findRequiredView(source, R.id.ly_no_network, "field \'layoutEmpty\'");
        target.tvMessage1 = Utils.findRequiredViewAsType(source, R.id.tv_message_1, "field \'tvMessage1\'", TextView.class);
        target.tvMessage2 = Utils.findRequiredViewAsType(source, R.id.tv_message_2, "field \'tvMessage2\'", TextView.class);
        target.reconnect = Utils.findRequiredViewAsType(source, R.id.tv_refresh, "field \'reconnect\'", TextView.class);
        // reConnect is bound to the enclosing ll_nodata_refresh view, not to tv_refresh, the view
        // held in the reconnect field.
        View view = Utils.findRequiredView(source, R.id.ll_nodata_refresh, "method \'reConnect\'");
        this.view2131296940 = view;
        // DebouncingOnClickListener suppresses rapid repeated clicks, so a burst of taps triggers
        // reConnect only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.reConnect();
            }
        });
    }

    @Override
    public void unbind() {
        // The target is nulled on the first call, so a second unbind throws. The cleared fields
        // are why the fragment's view methods check for null.
        SearchResultFragment target = this.target;
        if(target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.layoutSearchResult = null;
            target.tabLayout = null;
            target.viewPager = null;
            target.progressBar = null;
            target.layoutEmpty = null;
            target.tvMessage1 = null;
            target.tvMessage2 = null;
            target.reconnect = null;
            this.view2131296940.setOnClickListener(null);
            this.view2131296940 = null;
        }
    }
}
