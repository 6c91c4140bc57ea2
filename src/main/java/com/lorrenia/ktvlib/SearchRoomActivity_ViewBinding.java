/*
 * Binds SearchRoomActivity's views in the ButterKnife pattern: the constructor looks up the search
 * box, clear button, tab layout and view pager by id, stores them in the activity's fields, and
 * wires the clear and back buttons to the activity's click methods. The one-argument constructor
 * searches the window's decor view. unbind reverses all of this and may run only once.
 */
package com.lorrenia.ktvlib;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.flyco.tablayout.SlidingTabLayout;

public class SearchRoomActivity_ViewBinding implements Unbinder {
    /**
     * Held until unbind; a null value marks the binding as cleared.
     */
    private SearchRoomActivity target;

    /**
     * Click-bearing views are kept so unbind can detach their listeners; the back button has no
     * activity field of its own.
     */
    private View imbBackwardView;
    private View imbClearView;

    public SearchRoomActivity_ViewBinding(SearchRoomActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public SearchRoomActivity_ViewBinding(final SearchRoomActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws, naming the field or method, when the id is absent from the
        // layout, so each of these views must exist.
        target.mEdtSearch = Utils.findRequiredViewAsType(source, R.id.edt_search, "field 'mEdtSearch'", EditText.class);
        view = Utils.findRequiredView(source, R.id.imb_clear, "field 'mImbClear' and method 'clickClear'");
        target.mImbClear = Utils.castView(view, R.id.imb_clear, "field 'mImbClear'", ImageButton.class);
        imbClearView = view;
        // The debouncing listener ignores further clicks until the current one is handled, so a
        // quick double tap calls clickClear once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickClear(v);
            }
        });
        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'mTabLayout'", SlidingTabLayout.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
        view = Utils.findRequiredView(source, R.id.imb_backward, "method 'clickBack'");
        imbBackwardView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickBack(v);
            }
        });
    }

    @Override
    public void unbind() {
        SearchRoomActivity target = this.target;
        // A second unbind throws instead of running on already-cleared fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mEdtSearch = null;
        target.mImbClear = null;
        target.mTabLayout = null;
        target.mViewPager = null;

        // Listeners are removed so the views stop referencing the activity once unbound.
        imbClearView.setOnClickListener(null);
        imbClearView = null;
        imbBackwardView.setOnClickListener(null);
        imbBackwardView = null;
    }
}
