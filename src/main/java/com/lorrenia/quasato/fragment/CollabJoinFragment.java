/*
 * Lists recordings the user can join in a pull-to-refresh list fed by a presenter attached through
 * setPresenter. showItems replaces the adapter contents only with a non-empty list, so an empty
 * result leaves earlier rows in place. Errors go to hideLoading, which keeps pull-to-refresh on
 * while the list is empty.
 */
package com.lorrenia.quasato.fragment;

import android.view.View;

import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.quasato.adapter.CollabJoinAdapter;
import com.lorrenia.quasato.general.adapter.SongRecyclerAdapter;
import com.lorrenia.quasato.general.collab.ListContract;
import com.lorrenia.quasato.playdetail.adapter.RecordingItem;

import java.util.List;

public class CollabJoinFragment extends BasePullRecyclerViewFragment {

    private CollabJoinAdapter adapter;

    private ListContract.ListPresenter presenter;

    public CollabJoinFragment() {
    }

    @Override
    public void setPresenter(Object presenter) {
        attachPresenter((ListContract.ListPresenter) presenter);
    }

    public static CollabJoinFragment newInstance() {
        return new CollabJoinFragment();
    }

    @Override
    protected SongRecyclerAdapter<RecordingItem> getAdapter() {
        return adapter;
    }

    @Override
    protected ListContract.ListPresenter getPresenter() {
        return presenter;
    }

    @Override
    protected void initData() {
        // Hides the first empty-state message line and allows pull-to-refresh from the start.
        tvMessage1.setVisibility(View.GONE);
        adapter = new CollabJoinAdapter(getContext());
        recyclerView.setPullRefreshEnabled(true);
    }

    public void attachPresenter(ListContract.ListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public BasePresenter getBasePresenter() {
        return presenter;
    }

    @Override
    public void showItems(List dataList) {
        // Null or empty lists are ignored, so the rows already shown stay.
        if (dataList != null && !dataList.isEmpty() && getAdapter() != null) {
            getAdapter().setItems(dataList);
        }
    }

    @Override
    public void appendItems(List dataList) {

    }

    @Override
    public void showError(String errorMessage) {
        hideLoading();
    }


    @Override
    public void hideLoading() {
        // Relies on initData having built the adapter; an empty list keeps pull-to-refresh enabled
        // so the user can pull again.
        if (getAdapter().getItemCount() <= 0) {
            recyclerView.setPullRefreshEnabled(true);
        }
    }
}
