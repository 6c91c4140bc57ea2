/*
 * Binds the six views BuildRoomLevelFragment uses, namely title bar, recycler, loading and error
 * layouts, and clears them again on unbind; ButterKnife.bind in the fragment's onViewCreated
 * creates it. Each lookup throws if its id is missing or the view has the wrong type.
 */
package com.lorrenia.ktvlib.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.common.view.STLoadingView;
import com.lorrenia.ktvlib.R;
import com.lorrenia.quasato.general.view.recyclerview.XRecyclerView;

public class BuildRoomLevelFragment_ViewBinding implements Unbinder {
    private BuildRoomLevelFragment target;

    public BuildRoomLevelFragment_ViewBinding(BuildRoomLevelFragment target, View source) {
        this.target = target;
        target.mImgBackward = Utils.findRequiredViewAsType(source, R.id.back_iv, "field 'mImgBackward'", ImageView.class);
        target.mImgSearch = Utils.findRequiredViewAsType(source, R.id.search_iv, "field 'mImgSearch'", ImageView.class);
        target.mTxtTitle = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'mTxtTitle'", TextView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", XRecyclerView.class);
        target.lytLoading = Utils.findRequiredViewAsType(source, R.id.lyt_loading, "field 'lytLoading'", STLoadingView.class);
        target.lytError = Utils.findRequiredView(source, R.id.lyt_error, "field 'lytError'");
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        // A second unbind throws because target is already cleared; no listeners are set here, so
        // nulling the fields is all it undoes.
        BuildRoomLevelFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.mImgBackward = null;
        target.mImgSearch = null;
        target.mTxtTitle = null;
        target.mRecyclerView = null;
        target.lytLoading = null;
        target.lytError = null;
    }
}
