/*
 * Butter Knife binding for LiveSongsListFragment that extends the base pull-list binding. After
 * super binds the inherited views, it finds ll_nodata_refresh and routes debounced clicks on it to
 * reConnect. unbind clears its own target and listener before calling super.unbind, and a second
 * call throws IllegalStateException.
 */
package com.lorrenia.quasato.live.fragment;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrenia.quasato.R;
import com.lorrenia.quasato.fragment.BasePullRecyclerViewFragment_ViewBinding;

public class LiveSongsListFragment_ViewBinding extends BasePullRecyclerViewFragment_ViewBinding {
    private LiveSongsListFragment target;
    private View viewNodataRefresh;

    public LiveSongsListFragment_ViewBinding(final LiveSongsListFragment target, View source) {
        super(target, source);
        this.target = target;
        // The view has no field on the fragment; it is kept only so unbind can remove the
        // listener.
        View view = Utils.findRequiredView(source, R.id.ll_nodata_refresh, "method 'reConnect'");
        this.viewNodataRefresh = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.reConnect();
            }
        });
    }

    @Override
    public void unbind() {
        // The check runs before super.unbind, so a repeated call fails here before the base
        // binding is touched.
        if (this.target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        this.viewNodataRefresh.setOnClickListener(null);
        this.viewNodataRefresh = null;
        // The base binding is unbound last, so it still clears its own fields and listeners after
        // this subclass has released its view.
        super.unbind();
    }
}
