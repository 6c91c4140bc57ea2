/*
 * Connects LobbyRoomListFragment's view fields to the views of an inflated layout and wires the
 * refresh button to clickRefresh, then undoes both in unbind. The constructor fills each field by
 * id, and unbind nulls the same nine fields and removes the click listener, so the fragment must
 * not touch these views after unbinding.
 */
package com.lorrenia.ktvlib.fragment;

import android.view.View;

import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrenia.common.view.STLoadingView;
import com.lorrenia.ktvlib.R;
import com.lorrenia.quasato.general.view.recyclerview.multitype.TypeRecyclerView;

public class LobbyRoomListFragment_ViewBinding implements Unbinder {
    /**
     * Null after unbind, which is how a second unbind is detected.
     */
    private LobbyRoomListFragment target;

    /**
     * Kept only so unbind can remove its click listener.
     */
    private View noContentRefreshView;

    public LobbyRoomListFragment_ViewBinding(final LobbyRoomListFragment target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws if the id is missing from the layout, and the typed lookups
        // also cast to the field's view class.
        target.mRccList = Utils.findRequiredViewAsType(source, R.id.rcc_list, "field 'mRccList'", TypeRecyclerView.class);
        target.lytLoading = Utils.findRequiredViewAsType(source, R.id.lyt_loading, "field 'lytLoading'", STLoadingView.class);
        target.mLytError = Utils.findRequiredView(source, R.id.lyt_error, "field 'mLytError'");
        target.mNetError = Utils.findRequiredView(source, R.id.tv_message_1, "field 'mNetError'");
        target.mEmptyContent = Utils.findRequiredView(source, R.id.tv_message_no_content, "field 'mEmptyContent'");
        target.mServerError = Utils.findRequiredView(source, R.id.tv_message_server_error, "field 'mServerError'");
        view = Utils.findRequiredView(source, R.id.ll_nodata_refresh, "field 'mNoContentRefresh' and method 'clickRefresh'");
        target.mNoContentRefresh = view;
        noContentRefreshView = view;
        // The debouncing listener collapses rapid repeat taps, so a burst of taps does not queue
        // several reloads through clickRefresh.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickRefresh(v);
            }
        });
        target.mNestedScrollView = Utils.findRequiredViewAsType(source, R.id.ns_view, "field 'mNestedScrollView'", NestedScrollView.class);
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {
        LobbyRoomListFragment target = this.target;
        // A second unbind throws instead of silently nulling fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRccList = null;
        target.lytLoading = null;
        target.mLytError = null;
        target.mNetError = null;
        target.mEmptyContent = null;
        target.mServerError = null;
        target.mNoContentRefresh = null;
        target.mNestedScrollView = null;
        target.mRefreshLayout = null;

        noContentRefreshView.setOnClickListener(null);
        noContentRefreshView = null;
    }
}
