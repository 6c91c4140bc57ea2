/*
 * Binds SortArtistFragment's annotated views to its fields by id and wires the retry view's click
 * to reConnect. unbind then clears those fields and removes the click listener. Each lookup
 * requires the view to be in the layout and fails with the quoted field or method name otherwise.
 * Unbinding works once; a second call throws because the target reference has been cleared.
 */
package com.lorrenia.quasato.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrenia.quasato.R;
import com.lorrenia.quasato.general.view.recyclerview.XRecyclerView;
import com.lorrenia.quasato.view.quicksidebar.QuickSideBarTipsView;
import com.lorrenia.quasato.view.quicksidebar.QuickSideBarView;

public class SortArtistFragment_ViewBinding implements Unbinder {
    private SortArtistFragment target;

    /**
     * Kept so unbind can remove the click listener it set.
     */
    private View reconnectView;

    public SortArtistFragment_ViewBinding(final SortArtistFragment target, View source) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'",
                XRecyclerView.class);
        target.quickSideBarView = Utils.findRequiredViewAsType(source, R.id.quickSideBarView,
                "field 'quickSideBarView'", QuickSideBarView.class);
        target.quickSideBarTipsView = Utils.findRequiredViewAsType(source, R.id.quickSideBarTipsView,
                "field 'quickSideBarTipsView'", QuickSideBarTipsView.class);
        target.emptyView = Utils.findRequiredView(source, R.id.layout_empty, "field 'emptyView'");
        target.contentView = Utils.findRequiredView(source, R.id.layout_content, "field 'contentView'");
        View view;
        view = Utils.findRequiredView(source, R.id.ll_nodata_refresh, "method 'reConnect'");
        reconnectView = view;
        // DebouncingOnClickListener drops clicks that come in quick succession, so a rapid double
        // tap calls reConnect once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.reConnect();
            }
        });
    }

    @Override
    public void unbind() {
        SortArtistFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.quickSideBarView = null;
        target.quickSideBarTipsView = null;
        target.emptyView = null;
        target.contentView = null;

        // Removing the listener drops the anonymous class's captured reference to the fragment.
        reconnectView.setOnClickListener(null);
        reconnectView = null;
    }
}
