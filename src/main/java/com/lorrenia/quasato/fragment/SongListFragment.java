/*
 * Shows a song list through a presenter attached from outside and starts that presenter once, when
 * the base class reports the first lazy load. The adapter is created in initData. The fragment
 * adds no empty-state or error handling of its own.
 */
package com.lorrenia.quasato.fragment;

import android.os.Bundle;

import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.quasato.adapter.SongListAdapter;
import com.lorrenia.quasato.general.adapter.SongRecyclerAdapter;
import com.lorrenia.quasato.general.collab.ListContract;

public class SongListFragment extends BasePullRecyclerViewFragment {

    private SongListAdapter adapter;

    private ListContract.ListPresenter presenter;

    public SongListFragment() {
    }

    @Override
    public void setPresenter(Object presenter) {
        // Throws ClassCastException for anything other than a ListContract.ListPresenter.
        attachPresenter((ListContract.ListPresenter) presenter);
    }

    public static SongListFragment newInstance() {
        return new SongListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected SongRecyclerAdapter getAdapter() {
        return adapter;
    }

    @Override
    protected ListContract.ListPresenter getPresenter() {
        return presenter;
    }

    @Override
    public BasePresenter getBasePresenter() {
        return presenter;
    }

    @Override
    protected void initData() {
        adapter = new SongListAdapter(getContext());
    }

    public void attachPresenter(ListContract.ListPresenter presenter) {
        this.presenter = presenter;
    }

    /** The attached presenter loads the list when the page is first seen. */
    @Override
    public void onLazyLoad(boolean isInit) {
        // Later calls with isInit false do nothing, and a presenter attached after the first call
        // is not started here.
        if (isInit && presenter != null) {
            presenter.start();
        }
    }
}
