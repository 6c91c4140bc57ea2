/*
 * Connects RoomsFragment's fields to the views of its layout, and its click methods to three of
 * those views. The constructor looks up every view by id and fails at once if one is missing or of
 * another type. It keeps the back, search and warning views so that unbind can take their
 * listeners off. unbind then clears the fragment's fields and those listeners, and may run only
 * once.
 */
package com.lorrenia.ktvlib.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.flyco.tablayout.SlidingTabLayout;
import com.lorrenia.common.view.ContentContainer;
import com.lorrenia.ktvlib.R;
import com.lorrenia.quasato.general.view.NoScrollViewPager;
import com.lorrenia.quasato.general.view.recyclerview.multitype.TypeRecyclerView;

/** RoomsFragment's views and clicks (its @BindView and @OnClick), as ButterKnife binds them. */
public class RoomsFragment_ViewBinding implements Unbinder {
    private RoomsFragment target;

    private View backView;
    private View searchView;
    private View warningView;

    public RoomsFragment_ViewBinding(final RoomsFragment target, View source) {
        this.target = target;

        View view;
        // Each description string names the field, and the method when there is one, for the error
        // a missing view raises.
        target.mRccOwners = Utils.findRequiredViewAsType(source, R.id.rv_owners, "field 'mRccOwners'", TypeRecyclerView.class);
        target.mVtbPager = Utils.findRequiredViewAsType(source, R.id.vtb_my_rooms_tabs, "field 'mVtbPager'", SlidingTabLayout.class);
        target.mVpgPager = Utils.findRequiredViewAsType(source, R.id.vp_my_rooms_pager, "field 'mVpgPager'", NoScrollViewPager.class);
        target.mTabContainer = Utils.findRequiredView(source, R.id.ll_my_rooms_tab_container, "field 'mTabContainer'");
        target.mTitleBar = Utils.findRequiredView(source, R.id.ll_my_rooms_titlebar, "field 'mTitleBar'");
        view = Utils.findRequiredView(source, R.id.img_backward, "field 'mImgBackward' and method 'clickBack'");
        target.mImgBackward = Utils.castView(view, R.id.img_backward, "field 'mImgBackward'", ImageView.class);
        backView = view;
        // The debouncing listener drops further clicks until it re-enables itself on the main
        // thread, so a quick double tap calls clickBack once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickBack(p0);
            }
        });
        target.mTxtTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'mTxtTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.img_search, "field 'mImgSearch' and method 'clickSearch'");
        target.mImgSearch = Utils.castView(view, R.id.img_search, "field 'mImgSearch'", ImageView.class);
        searchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickSearch(p0);
            }
        });
        // The warning container is both a bound field and the tap target for clickRefresh, which
        // takes no view.
        view = Utils.findRequiredView(source, R.id.cc_my_rooms_warning, "field 'contentContainer' and method 'clickRefresh'");
        target.contentContainer = Utils.castView(view, R.id.cc_my_rooms_warning, "field 'contentContainer'", ContentContainer.class);
        warningView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickRefresh();
            }
        });
        target.mLytOwners = Utils.findRequiredView(source, R.id.ll_owners, "field 'mLytOwners'");
        target.mLytContent = Utils.findRequiredView(source, R.id.ll_my_rooms_content, "field 'mLytContent'");
    }

    @Override
    public void unbind() {
        RoomsFragment target = this.target;
        // A second unbind fails here, since the first one cleared the target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.mRccOwners = null;
        target.mVtbPager = null;
        target.mVpgPager = null;
        target.mTabContainer = null;
        target.mTitleBar = null;
        target.mImgBackward = null;
        target.mTxtTitle = null;
        target.mImgSearch = null;
        target.contentContainer = null;
        target.mLytOwners = null;
        target.mLytContent = null;
        // Listeners come off the kept views so that those views no longer call into the fragment
        // after unbinding.
        backView.setOnClickListener(null);
        backView = null;
        searchView.setOnClickListener(null);
        searchView = null;
        warningView.setOnClickListener(null);
        warningView = null;
    }
}
