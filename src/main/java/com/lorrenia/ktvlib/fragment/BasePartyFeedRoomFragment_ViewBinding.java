/*
 * Binds the views of a BasePartyFeedRoomFragment from its inflated layout and sends taps on the
 * search bar to the fragment's onSearchBarClick, then undoes both in unbind. The constructor looks
 * up each required view by id, casting it where the field has a concrete type. It keeps the search
 * bar view in a field so its listener can be removed later. unbind may run only once; a second
 * call throws because target has already been cleared.
 */
package com.lorrenia.ktvlib.fragment;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrenia.common.view.ContentContainer;
import com.lorrenia.ktvlib.R;
import com.lorrenia.quasato.general.view.recyclerview.multitype.TypeRecyclerView;

public class BasePartyFeedRoomFragment_ViewBinding implements Unbinder {
    private BasePartyFeedRoomFragment target;

    private View searchBarView;

    public BasePartyFeedRoomFragment_ViewBinding(final BasePartyFeedRoomFragment target, View source) {
        this.target = target;

        // Each findRequired call throws an exception naming the quoted field if source lacks that
        // id, so a layout missing any of these ids cannot be bound at all.
        target.contentContainer = Utils.findRequiredViewAsType(source, R.id.content_container, "field 'contentContainer'", ContentContainer.class);
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", SwipeRefreshLayout.class);
        target.rccList = Utils.findRequiredViewAsType(source, R.id.rcc_list, "field 'rccList'", TypeRecyclerView.class);
        target.searchBarLayout = Utils.findRequiredView(source, R.id.search_bar_layout, "field 'searchBarLayout'");
        View view;
        view = Utils.findRequiredView(source, R.id.search_bar, "method 'onSearchBarClick'");
        searchBarView = view;
        // DebouncingOnClickListener suppresses rapid repeat clicks, so a quick double tap on the
        // search bar reaches onSearchBarClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSearchBarClick();
            }
        });
    }

    @Override
    public void unbind() {
        BasePartyFeedRoomFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.contentContainer = null;
        target.refreshLayout = null;
        target.rccList = null;
        target.searchBarLayout = null;

        // Removing the listener drops the anonymous class's hold on target, so the search bar view
        // no longer keeps the fragment reachable.
        searchBarView.setOnClickListener(null);
        searchBarView = null;
    }
}
