/*
 * Base fragment for a pull-to-refresh, load-more list whose subclasses supply a ListPresenter and
 * the adapter. onViewCreated binds the views, configures the XRecyclerView, runs the subclass's
 * initData, and only then attaches getAdapter(). Pull gestures and the no-data refresh area go to
 * the presenter's refresh() and loadMore(). The presenter answers through the ListView callbacks,
 * which push items into the adapter or toggle the empty layout and the no-more state.
 */
package com.lorrenia.quasato.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrenia.framework.fragment.BaseMvpFragment;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.general.adapter.BaseRecyclerAdapter;
import com.lorrenia.quasato.general.collab.ListContract;
import com.lorrenia.quasato.general.collab.ListContract.ListPresenter;
import com.lorrenia.quasato.general.view.recyclerview.XRecyclerView;

import java.util.List;

public abstract class BasePullRecyclerViewFragment<T> extends BaseMvpFragment implements ListContract.ListView<T> {

    @BindView(R.id.layout_empty) protected View                                 emptyView;
    @BindView(R.id.iv_star)   protected ImageView                            ivStarIcon;
    @BindView(R.id.tv_message_1) protected TextView                             tvMessage1;
    @BindView(R.id.tv_message_2) protected TextView                             tvMessage2;
    @BindView(R.id.tv_refresh) protected TextView                             tvRefresh;
    @BindView(R.id.ll_nodata_refresh) protected View                                 layoutRefresh;
    @BindView(R.id.ll_nodata_content) protected View                                 layoutNoDataContent;
    @BindView(R.id.fragmentBasePullRecyclerView) protected              XRecyclerView recyclerView;
    /** Whether the list loads again each time its page starts; none of these lists does. */
    protected boolean autoRefresh;
    /**
     * May return null; every call site in this class checks for null before using it.
     */
    protected abstract ListPresenter getPresenter();

    /**
     * The no-data refresh area calls loadMore(), the same call as reaching the end of the list,
     * rather than refresh().
     */
    @OnClick(R.id.ll_nodata_refresh)
    public void reConnect() {
        if (getPresenter() != null) {
            getPresenter().loadMore();
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base_pull_recycleview, container, false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fills the bound fields; initRecyclerView below needs recyclerView and emptyView already
        // set.
        ButterKnife.bind(BasePullRecyclerViewFragment.this, view);
        initRecyclerView();
        // initData runs before setAdapter, so a subclass can create its adapter there for
        // getAdapter() to return.
        initData();
        if (recyclerView != null)
            recyclerView.setAdapter(getAdapter());
    }

    @Override public void onStop() {
        super.onStop();
    }

    /**
     * The presenter is stopped before the fragment itself is torn down.
     */
    @Override public void onDestroy() {
        if (getPresenter() != null) {
            getPresenter().stop();
        }
        super.onDestroy();
    }

    @Override public void onStart() {
        super.onStart();
    }

    /**
     * Sets up a vertical list with pull-to-refresh and load-more both on; each gesture is
     * forwarded to the presenter, or ignored when there is none.
     */
    private void initRecyclerView() {
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setPullRefreshEnabled(true);
            recyclerView.setLoadingMoreEnabled(true);
            recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

                @Override
                public void onLoadMore() {
                    if (getPresenter() != null) {
                        getPresenter().loadMore();
                    }
                }

                @Override
                public void onRefresh() {
                    if (getPresenter() != null) {
                        getPresenter().refresh();
                    }
                }
            });
            recyclerView.setEmptyView(emptyView);
        }

    }

    /**
     * Hides the empty layout, shows the list, and calls refreshComplete() to end the pull-refresh
     * state.
     */
    @Override public void showEmpty() {
        emptyView.setVisibility(View.GONE);
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.refreshComplete();
        }
    }

    /**
     * Hands the list to the adapter's setData; nothing happens when getAdapter() returns null.
     */
    @Override public void showItems(List<T> songs) {

        if (getAdapter() != null)
            getAdapter().setData(songs);
    }

    @Override public void appendItems(List<T> songs) {

    }

    @Override public void showLoading() {
        if (recyclerView != null)
            recyclerView.setRefreshing(false);
    }

    @Override
    public void hideLoading() {

    }

    /**
     * msg is ignored; the adapter's showLoadError() is called instead.
     */
    @Override public void showError(String msg) {
        if (getAdapter() != null)
            getAdapter().showLoadError();
    }

    /**
     * Forwards noMore straight to the list's setNoMore; it has no effect while recyclerView is
     * null.
     */
    @Override public void setRefreshing3(boolean noMore) {
        if (recyclerView != null) {
            recyclerView.setNoMore(noMore);
        }
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Called in onViewCreated, showItems and showError, so it must return the same adapter each
     * time, or data would reach an adapter the list does not show.
     */
    protected abstract BaseRecyclerAdapter<T> getAdapter();

    /**
     * Runs during onViewCreated, after the list is configured and before the adapter is attached.
     */
    protected abstract void initData();

}
