/*
 * Binds ThirdPartyActivity's views and clicks with ButterKnife. The constructor looks up each
 * required view by id, stores it in the activity's package-visible fields, and attaches debounced
 * click listeners that call back() and noNetRefresh(). unbind clears those fields and listeners
 * and throws if it is called a second time.
 */
package com.lorrenia.quasato.connect.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrenia.quasato.R;

public class ThirdPartyActivity_ViewBinding implements Unbinder {
    private ThirdPartyActivity target;

    private View viewBack;
    private View viewRefresh;

    public ThirdPartyActivity_ViewBinding(ThirdPartyActivity target) {
        // Uses the window's decor view as the lookup root, so the activity's content view must
        // already be set; ThirdPartyActivity calls ButterKnife.bind right after setContentView.
        this(target, target.getWindow().getDecorView());
    }

    public ThirdPartyActivity_ViewBinding(final ThirdPartyActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws when a view with that id is missing or of another type, so
        // the layout must contain all four views.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.connect_account_list, "field 'mRecyclerView'", RecyclerView.class);
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'mTvTitle'", TextView.class);
        target.mImgSearch = Utils.findRequiredViewAsType(source, R.id.search_iv, "field 'mImgSearch'", ImageView.class);
        target.mLayoutNoNetwork = Utils.findRequiredViewAsType(source, R.id.ly_no_network, "field 'mLayoutNoNetwork'", FrameLayout.class);
        view = Utils.findRequiredView(source, R.id.back_iv, "method 'back'");
        viewBack = view;
        // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
        // does not call back() twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.back();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_nodata_refresh, "method 'noNetRefresh'");
        viewRefresh = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.noNetRefresh();
            }
        });
    }

    @Override
    public void unbind() {
        ThirdPartyActivity target = this.target;
        // target doubles as the bound flag: it is nulled first, so a second unbind fails here
        // instead of touching cleared views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mTvTitle = null;
        target.mImgSearch = null;
        target.mLayoutNoNetwork = null;

        viewBack.setOnClickListener(null);
        viewBack = null;
        viewRefresh.setOnClickListener(null);
        viewRefresh = null;
    }
}
