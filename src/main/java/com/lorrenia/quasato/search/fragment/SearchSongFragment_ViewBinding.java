/*
 * Binds SearchSongFragment's view fields, routes clicks on two views to reConnect and goFeedBack,
 * and reads the section header height from resources, all in the constructor. Each required lookup
 * throws IllegalStateException naming the field or method when its id is absent. unbind clears the
 * fields and detaches both click listeners, and it may run only once.
 */
package com.lorrenia.quasato.search.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.lorrenia.quasato.R;
import com.lorrenia.quasato.general.view.recyclerview.XRecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SearchSongFragment_ViewBinding implements Unbinder {
    private SearchSongFragment target;
    /**
     * Both click-bound views are kept so that unbind can detach their listeners.
     */
    private View view2131296940;
    private View view2131297450;

    public SearchSongFragment_ViewBinding(final SearchSongFragment target, View source) {
        this.target = target;
        target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field \'listView\'", XRecyclerView.class);
        target.resultEmptyView = Utils.findRequiredView(source, R.id.search_result_empty, "field \'resultEmptyView\'");
        target.progressBar = Utils.findRequiredView(source, R.id.pb_loading, "field \'progressBar\'");
        target.layoutEmpty = Utils.findRequiredView(source, R.id.ly_no_network, "field \'layoutEmpty\'");
        target.tvMessage1 = Utils.findRequiredViewAsType(source, R.id.tv_message_1, "field \'tvMessage1\'", TextView.class);
        target.tvMessage2 = Utils.findRequiredViewAsType(source, R.id.tv_message_2, "field \'tvMessage2\'", TextView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field \'tvName\'", TextView.class);
        target.tvMessage = Utils.findRequiredViewAsType(source, R.id.tv_message, "field \'tvMessage\'", TextView.class);
        // reConnect is attached to the no-data refresh area. Debouncing means rapid repeated taps
        // trigger it only once.
        View view = Utils.findRequiredView(source, R.id.ll_nodata_refresh, "method \'reConnect\'");
        this.view2131296940 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.reConnect();
            }
        });
        // goFeedBack is bound to tv_feedback_click. This view is separate from the header row's
        // tv_click, which the fragment wires itself in onViewCreated.
        view = Utils.findRequiredView(source, R.id.tv_feedback_click, "method \'goFeedBack\'");
        this.view2131297450 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.goFeedBack();
            }
        });
        // getDimensionPixelSize converts the dimen to whole pixels. The fragment binds at the
        // start of onViewCreated, so the value is ready before the section header uses it.
        target.mSectionHeaderHeight = source.getContext().getResources().getDimensionPixelSize(R.dimen.margin_normal_36);
    }

    @Override
    public void unbind() {
        SearchSongFragment target = this.target;
        if(target == null) {
            // The target is nulled on the first call, so a second unbind throws.
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.listView = null;
            target.resultEmptyView = null;
            target.progressBar = null;
            target.layoutEmpty = null;
            target.tvMessage1 = null;
            target.tvMessage2 = null;
            target.tvName = null;
            target.tvMessage = null;
            // Detaching the listeners stops the retained views from calling back into the fragment
            // after unbinding.
            this.view2131296940.setOnClickListener(null);
            this.view2131296940 = null;
            this.view2131297450.setOnClickListener(null);
            this.view2131297450 = null;
        }
    }
}
