/*
 * Binds the search screen's input field, delete icon and container to fields on SearchActivity,
 * and routes taps on the back icon to its goBack method. unbind reverses all of this, and each
 * instance can be unbound only once.
 */
package com.lorrenia.quasato.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrenia.quasato.R;

public class SearchActivity_ViewBinding implements Unbinder {
    private SearchActivity target;

    private View backView;

    public SearchActivity_ViewBinding(SearchActivity target) {
        // The window's decor view is used as the root, so lookups search the whole activity
        // layout.
        this(target, target.getWindow().getDecorView());
    }

    public SearchActivity_ViewBinding(final SearchActivity target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws if the id is missing from the layout, and the quoted text
        // names the field in that error.
        target.searchView = Utils.findRequiredViewAsType(source, R.id.searchView, "field 'searchView'", EditText.class);
        target.deleteIv = Utils.findRequiredViewAsType(source, R.id.delete_iv, "field 'deleteIv'", ImageView.class);
        target.searchViewContainer = Utils.findRequiredViewAsType(source, R.id.searchview_container, "field 'searchViewContainer'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'goBack'");
        backView = view;
        // The debouncing listener drops taps that arrive in quick succession, so goBack is not run
        // several times by a double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.goBack();
            }
        });
    }

    @Override
    public void unbind() {
        SearchActivity target = this.target;
        // A second call throws because target was set to null on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.searchView = null;
        target.deleteIv = null;
        target.searchViewContainer = null;

        // The listener is cleared so the back view no longer keeps a reference to the activity
        // after unbinding.
        backView.setOnClickListener(null);
        backView = null;
    }
}
