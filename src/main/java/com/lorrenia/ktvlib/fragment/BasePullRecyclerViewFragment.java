/*
 * A generic list screen that shows presenter-supplied items in a pull-to-refresh XRecyclerView,
 * with an empty or error panel and a loading indicator swapped in over it. Views are bound in
 * onViewCreated. The list then gets its layout manager and loading listener, subclasses configure
 * views in initViews, and the adapter from createAdapter is attached. The presenter from
 * getPresenter is started on the first lazy load, asked to load again from the refresh and
 * reconnect taps, and stopped in onDestroy.
 */
package com.lorrenia.ktvlib.fragment;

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

import com.lorrenia.common.view.STLoadingView;
import com.lorrenia.framework.fragment.BaseFragment3;
import com.lorrenia.ktvlib.R;
import com.lorrenia.ktvlib.R2;
import com.lorrenia.quasato.general.adapter.SongRecyclerAdapter;
import com.lorrenia.quasato.general.collab.ListContract;
import com.lorrenia.quasato.general.view.recyclerview.XRecyclerView;

import java.util.List;

public abstract class BasePullRecyclerViewFragment<T> extends BaseFragment3 implements ListContract.ListView<T> {

    /**
     * Bound fields stay null until onViewCreated binds them, which is why the recyclerView paths
     * check for null before use.
     */
    @BindView(R2.id.fragmentBasePullRecyclerView)
    protected XRecyclerView recyclerView;
    @BindView(R2.id.layout_empty)
    protected View emptyView;
    @BindView(R2.id.iv_star)
    protected ImageView ivStarIcon;   // empty icon
    @BindView(R2.id.tv_message_1)
    protected TextView tvMessage1;  // empty message 1
    @BindView(R2.id.tv_message_2)
    protected TextView tvMessage2;  // empty message 2
    @BindView(R2.id.tv_refresh)
    protected TextView tvRefresh;
    @BindView(R2.id.lyt_loading)
    protected STLoadingView lytLoading;
    @BindView(R2.id.tv_start_sing)
    protected TextView tvStartSing;
    @BindView(R2.id.ll_nodata_refresh)
    protected View layoutRefresh;

    /**
     * May return null; the lifecycle and list-listener callbacks check for that before calling it.
     */
    protected abstract ListContract.ListPresenter getPresenter();
    /**
     * Supplies the adapter attached to the list at the end of onViewCreated.
     */
    protected abstract SongRecyclerAdapter<T> createAdapter();

    /**
     * Asks the presenter to load again when the no-data refresh row is tapped; the binding class
     * wires that click to this method.
     */
    @OnClick
    public void reConnect() {
        // 重连
        if (getPresenter() != null){
            getPresenter().loadMore();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base_pull_recycleview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding has to come before initRecyclerView and initViews, since both read the bound
        // fields.
        ButterKnife.bind(this, view);

        initRecyclerView();
        initViews();

        if (recyclerView != null) {
            // The adapter is attached after the layout manager, which a RecyclerView needs before
            // it can lay out any items.
            recyclerView.setAdapter(createAdapter());
        }
    }

    /** A page loads its list when it is first seen. */
    @Override
    public void onLazyLoad(boolean isInit) {
        // start runs only when isInit is true; with isInit false the call does nothing, so later
        // visits do not start the presenter again.
        if (isInit && getPresenter() != null) {
            getPresenter().start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is stopped in onDestroy, not in onStop, so it stays active while the
        // fragment is only stopped.
        if (getPresenter() != null) {
            getPresenter().stop();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    protected abstract void initViews();

    private void initRecyclerView() {
        if (recyclerView != null) {
            // LinearLayoutManager defaults to a vertical list; enabling both pull refresh and
            // load-more lets either gesture reach the listener set below.
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setPullRefreshEnabled(true);
            recyclerView.setLoadingMoreEnabled(true);
            // Both gestures are forwarded to the presenter, and only when getPresenter returns
            // one.
            recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
                @Override
                public void onRefresh() {
                    if (getPresenter() != null) {
                        getPresenter().loadMore();
                    }
                }

                @Override
                public void onLoadMore() {
                    if (getPresenter() != null) {
                        getPresenter().refresh();
                    }
                }
            });
        }
    }

    @Override
    public void showEmpty() {
        recyclerView.setRefreshing(true);
    }

    @Override
    public void showLoading() {
        if (recyclerView != null) {
            recyclerView.refreshComplete();
        }
        hideLoadingState();
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void setRefreshing3(boolean isRefreshing) {
        // The flag is passed straight to the list's own loading state.
        if (recyclerView != null) {
            recyclerView.setLoadingState(isRefreshing);
        }
    }

    @Override
    public void appendItems(List<T> items) {

    }

    @Override
    public void showItems(List<T> items) {
        // A non-null empty list switches the screen to the empty panel with the start-singing
        // prompt and hides the list and refresh row; a null or non-empty list leaves every
        // visibility as it was.
        if (createAdapter() != null) {
            createAdapter().setItems(items);
            if (items != null){
                if (items.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    tvStartSing.setVisibility(View.VISIBLE);
                    layoutRefresh.setVisibility(View.INVISIBLE);
                    recyclerView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public void showError(String error) {
        // The error state reuses the empty panel, but it shows the refresh row labelled with the
        // reconnect text and hides the start-singing prompt, the reverse of the empty case in
        // showItems.
        emptyView.setVisibility(View.VISIBLE);
        layoutRefresh.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
        tvRefresh.setText(R.string.common_reconnect);
        tvStartSing.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @OnClick
    public void clickRefresh(View view) {
        // The loading indicator is shown before the request goes out; showLoading later hides it
        // through hideLoadingState.
        showLoadingState();
        getPresenter().loadMore();
    }

    private void showLoadingState() {
        // reset
        emptyView.setVisibility(View.GONE);
        lytLoading.setVisibility(View.VISIBLE);
        if (recyclerView != null) {
            recyclerView.setVisibility(View.INVISIBLE);
        }
    }

    private void hideLoadingState() {
        // Only the loading view is hidden; the list and the empty panel keep whatever visibility
        // they had.
        lytLoading.setVisibility(View.INVISIBLE);
    }
}
