/*
 * Binds BuildAlbumFragment's title bar views and photo list from the inflated layout and routes
 * taps on the back icon to clickBack and on the right-hand text to clickRight. The two clickable
 * views are held in fields so unbind can detach their listeners after nulling the fragment's view
 * fields. A second unbind throws because target is already cleared.
 */
package com.lorrenia.ktvlib.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrenia.ktvlib.R;
import com.lorrenia.quasato.general.view.recyclerview.XRecyclerView;

public class BuildAlbumFragment_ViewBinding implements Unbinder {
    private BuildAlbumFragment target;

    private View backView;

    private View rightView;

    public BuildAlbumFragment_ViewBinding(final BuildAlbumFragment target, View source) {
        this.target = target;

        View view;
        // The back icon is both a field and a click source, so it is found once and then cast to
        // ImageView for the field.
        view = Utils.findRequiredView(source, R.id.back_iv, "field 'mImgBackward' and method 'clickBack'");
        target.mImgBackward = Utils.castView(view, R.id.back_iv, "field 'mImgBackward'", ImageView.class);
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickBack(v);
            }
        });
        // The search icon gets no listener; the fragment only changes its visibility.
        target.mImgSearch = Utils.findRequiredViewAsType(source, R.id.search_iv, "field 'mImgSearch'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.right_tv, "field 'mTxtRight' and method 'clickRight'");
        target.mTxtRight = Utils.castView(view, R.id.right_tv, "field 'mTxtRight'", TextView.class);
        rightView = view;
        // Debouncing keeps a quick double tap on the edit and delete action from running
        // clickRight twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickRight(v);
            }
        });
        target.mTxtTitle = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'mTxtTitle'", TextView.class);
        target.mRccList = Utils.findRequiredViewAsType(source, R.id.rcc_list, "field 'mRccList'", XRecyclerView.class);
    }

    @Override
    public void unbind() {
        BuildAlbumFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mImgBackward = null;
        target.mImgSearch = null;
        target.mTxtRight = null;
        target.mTxtTitle = null;
        target.mRccList = null;

        // Detaching both listeners drops their hold on the fragment, so the views no longer keep
        // it reachable.
        backView.setOnClickListener(null);
        backView = null;
        rightView.setOnClickListener(null);
        rightView = null;
    }
}
