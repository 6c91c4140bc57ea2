/*
 * Wires a SearchTopicFragment to its layout: the constructor looks up eight views by id into the
 * fragment's fields and attaches debounced click handlers to two more views, which call reConnect
 * and goFeedBack. unbind reverses this by clearing the fields and detaching both handlers. It can
 * run only once per binding, since a second call finds target already null and throws.
 */
package com.lorrenia.quasato.search.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrenia.quasato.R;
import com.lorrenia.quasato.general.view.recyclerview.XRecyclerView;

public class SearchTopicFragment_ViewBinding implements Unbinder {
    private SearchTopicFragment target;

    /**
     * The click views are kept here, not on the fragment, so unbind can remove their listeners.
     */
    private View feedbackClickView;
    private View nodataRefreshView;

    public SearchTopicFragment_ViewBinding(final SearchTopicFragment target, View source) {
        this.target = target;

        View view;
        // Each lookup throws if the id is missing from source and names the field in the message,
        // so a layout without one of these views fails at bind time rather than later.
        target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", XRecyclerView.class);
        target.progressBar = Utils.findRequiredView(source, R.id.pb_loading, "field 'progressBar'");
        target.resultEmptyView = Utils.findRequiredView(source, R.id.search_result_empty, "field 'resultEmptyView'");
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvMessage = Utils.findRequiredViewAsType(source, R.id.tv_message, "field 'tvMessage'", TextView.class);
        target.layoutEmpty = Utils.findRequiredView(source, R.id.ly_no_network, "field 'layoutEmpty'");
        target.tvMessage1 = Utils.findRequiredViewAsType(source, R.id.tv_message_1, "field 'tvMessage1'", TextView.class);
        target.tvMessage2 = Utils.findRequiredViewAsType(source, R.id.tv_message_2, "field 'tvMessage2'", TextView.class);
        view = Utils.findRequiredView(source, R.id.ll_nodata_refresh, "method 'reConnect'");
        nodataRefreshView = view;
        // The debouncing listener drops a repeat tap that arrives before the previous one has been
        // handled, so a fast double tap triggers reConnect only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.reConnect();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_feedback_click, "method 'goFeedBack'");
        feedbackClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.goFeedBack();
            }
        });
    }

    @Override
    public void unbind() {
        SearchTopicFragment target = this.target;
        // Nulling target first makes a second unbind throw instead of clearing an already detached
        // fragment again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.listView = null;
        target.progressBar = null;
        target.resultEmptyView = null;
        target.tvName = null;
        target.tvMessage = null;
        target.layoutEmpty = null;
        target.tvMessage1 = null;
        target.tvMessage2 = null;

        // Detaching the listeners drops the anonymous classes' reference to the fragment, which
        // the views could otherwise keep alive.
        nodataRefreshView.setOnClickListener(null);
        nodataRefreshView = null;
        feedbackClickView.setOnClickListener(null);
        feedbackClickView = null;
    }
}
