/*
 * Looks up LocationActivity's views under a root view and stores them in the activity's fields. It
 * also sends clicks on the back button and on the empty-state refresh row to the activity's
 * onViewClicked. unbind reverses this: it nulls the fields and removes both listeners.
 */
package com.lorrenia.quasato.discover;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrenia.quasato.R;

public class LocationActivity_ViewBinding implements Unbinder {
    private LocationActivity target;
    private View backView;
    private View refreshView;

    /**
     * Searches the window's decor view, so the activity's content must already be set, or the
     * required lookups fail.
     */
    public LocationActivity_ViewBinding(LocationActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public LocationActivity_ViewBinding(final LocationActivity target, View source) {
        this.target = target;
        target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
        target.searchIv = Utils.findRequiredViewAsType(source, R.id.search_iv, "field 'searchIv'", ImageView.class);
        target.inputTv = Utils.findRequiredViewAsType(source, R.id.input_tv, "field 'inputTv'", EditText.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.lytError = Utils.findRequiredView(source, R.id.lyt_error, "field 'lytError'");
        target.lytLoading = Utils.findRequiredView(source, R.id.lyt_loading, "field 'lytLoading'");
        // The description string appears in the error if the id is missing; no field is stored,
        // only the listener.
        View view = Utils.findRequiredView(source, R.id.back_iv, "method 'onViewClicked'");
        this.backView = view;
        // DebouncingOnClickListener drops rapid repeat clicks, so one burst of taps reaches
        // onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // Both clickable views share one handler, which must tell them apart by the view it gets.
        View view2 = Utils.findRequiredView(source, R.id.ll_nodata_refresh, "method 'onViewClicked'");
        this.refreshView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        LocationActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first makes a second unbind call hit the check above and throw.
        this.target = null;
        target.titleTv = null;
        target.searchIv = null;
        target.inputTv = null;
        target.recyclerView = null;
        target.lytError = null;
        target.lytLoading = null;
        // The listener views were kept in fields so their listeners can be detached here.
        this.backView.setOnClickListener(null);
        this.backView = null;
        this.refreshView.setOnClickListener(null);
        this.refreshView = null;
    }
}
