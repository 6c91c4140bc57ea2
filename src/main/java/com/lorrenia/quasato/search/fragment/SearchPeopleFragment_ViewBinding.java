/*
 * Fills the fragment's eight view fields by id and connects two clickable views, the no-data
 * refresh and the feedback link, to reConnect and goFeedBack. Click handling goes through
 * DebouncingOnClickListener, which ignores clicks that follow one another too quickly. The two
 * clickable views are kept in fields so unbind can remove their listeners. unbind also nulls every
 * field and throws IllegalStateException when called a second time.
 */
package com.lorrenia.quasato.search.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrenia.quasato.R;
import com.lorrenia.quasato.general.view.recyclerview.XRecyclerView;

public class SearchPeopleFragment_ViewBinding implements Unbinder {
    private SearchPeopleFragment target;

    /**
     * Kept only so unbind can detach this view's click listener.
     */
    private View refreshView;
    private View feedbackView;

    public SearchPeopleFragment_ViewBinding(final SearchPeopleFragment target, View source) {
        this.target = target;

        target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", XRecyclerView.class);
        target.progressBar = Utils.findRequiredView(source, R.id.pb_loading, "field 'progressBar'");
        target.resultEmptyView = Utils.findRequiredView(source, R.id.search_result_empty, "field 'resultEmptyView'");
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvMessage = Utils.findRequiredViewAsType(source, R.id.tv_message, "field 'tvMessage'", TextView.class);
        target.layoutEmpty = Utils.findRequiredView(source, R.id.ly_no_network, "field 'layoutEmpty'");
        target.tvMessage1 = Utils.findRequiredViewAsType(source, R.id.tv_message_1, "field 'tvMessage1'", TextView.class);
        target.tvMessage2 = Utils.findRequiredViewAsType(source, R.id.tv_message_2, "field 'tvMessage2'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.ll_nodata_refresh, "method 'reConnect'");
        refreshView = view;
        // target is declared final so this anonymous listener can call into the fragment.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.reConnect();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_feedback_click, "method 'goFeedBack'");
        feedbackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.goFeedBack();
            }
        });
    }

    @Override
    public void unbind() {
        SearchPeopleFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared before anything else, so a repeated unbind fails at the check above
        // instead of touching the already-nulled views.
        this.target = null;

        target.listView = null;
        target.progressBar = null;
        target.resultEmptyView = null;
        target.tvName = null;
        target.tvMessage = null;
        target.layoutEmpty = null;
        target.tvMessage1 = null;
        target.tvMessage2 = null;

        // Removing the listeners drops the anonymous classes that reference the fragment, so the
        // views no longer keep it reachable.
        refreshView.setOnClickListener(null);
        refreshView = null;
        feedbackView.setOnClickListener(null);
        feedbackView = null;
    }
}
