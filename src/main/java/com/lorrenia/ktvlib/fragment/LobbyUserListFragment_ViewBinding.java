/*
 * Looks up the fragment's three required views by id in the inflated layout and assigns them to
 * its fields, then nulls those fields again on unbind.
 */
package com.lorrenia.ktvlib.fragment;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.common.view.ContentContainer;
import com.lorrenia.ktvlib.R;
import com.lorrenia.quasato.general.view.recyclerview.multitype.TypeRecyclerView;

/**
 * LobbyUserListFragment的ViewBinding
 */
public class LobbyUserListFragment_ViewBinding implements Unbinder {
    /**
     * Held only until unbind; a second unbind finds it null and throws IllegalStateException.
     */
    private LobbyUserListFragment target;

    public LobbyUserListFragment_ViewBinding(LobbyUserListFragment target, View source) {
        this.target = target;
        // ButterKnife's findRequiredViewAsType throws if the id is missing or the view has another
        // type, naming the field in the message.
        target.mRccList = Utils.findRequiredViewAsType(source, R.id.rcc_list, "field 'mRccList'", TypeRecyclerView.class);
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
        target.contentContainer = Utils.findRequiredViewAsType(source, R.id.content_container, "field 'contentContainer'", ContentContainer.class);
    }

    @Override
    public void unbind() {
        LobbyUserListFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mRccList = null;
        target.mRefreshLayout = null;
        target.contentContainer = null;
    }
}
