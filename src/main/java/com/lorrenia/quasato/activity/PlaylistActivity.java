/*
 * Shows the genres list in a two-column pull-to-refresh grid. PlaylistPresenter is created in
 * onCreate, started immediately and stopped in onStop, and it calls back through the
 * ListContract.ListView methods to fill the adapter. Pulling to refresh and tapping the no-data
 * refresh view both call presenter.loadMore, and load-more paging is switched off.
 */
package com.lorrenia.quasato.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrenia.framework.fragment.BaseActivity;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.adapter.PlaylistAdapter;
import com.lorrenia.quasato.general.collab.ListContract;
import com.lorrenia.quasato.general.view.recyclerview.SpaceItemDecoration;
import com.lorrenia.quasato.general.view.recyclerview.XRecyclerView;
import com.lorrenia.quasato.presenter.PlaylistPresenter;
import com.lorrenia.quasato.view.CustomGridLayoutManager;

import java.util.List;

public class PlaylistActivity extends BaseActivity implements ListContract.ListView {

    @BindView(R.id.back_iv)
    ImageView playlistBackIv;

    @BindView(R.id.search_iv)
    ImageView playlistSearchIv;

    @BindView(R.id.title_tv)
    TextView titleTv;

    @BindView(R.id.playlistPullRecycleView)
    XRecyclerView customPullRecycleView;

    @BindView(R.id.layout_empty)
    View emptyView;

    @BindView(R.id.iv_star)
    ImageView ivStarIcon;

    @OnClick(R.id.ll_nodata_refresh)
    public void reConnect() {
        // Same action as pull-to-refresh.
        presenter.loadMore();
    }

    @OnClick(R.id.back_iv)
    public void back() {
        finish();
    }

    @OnClick(R.id.search_iv)
    public void search() {
        SearchActivity.launchFromType(this, 4);
    }

    private PlaylistPresenter presenter;
    private PlaylistAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist);
        // Binding must happen before any of the annotated views are used below.
        ButterKnife.bind(this);
        titleTv.setText(R.string.genres);
        customPullRecycleView.setEmptyView(emptyView);
        adapter = new PlaylistAdapter(this);
        customPullRecycleView.setLayoutManager(new CustomGridLayoutManager(this, 2));
        customPullRecycleView.setAdapter(adapter);
        // Only refresh is enabled; with load-more disabled, onLoadMore below has nothing to do.
        customPullRecycleView.setPullRefreshEnabled(true);
        customPullRecycleView.setLoadingMoreEnabled(false);
        customPullRecycleView.addItemDecoration(new SpaceItemDecoration(getBaseContext(), R.dimen.margin_normal_1));

        customPullRecycleView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                presenter.loadMore();
            }

            @Override
            public void onLoadMore() {

            }
        });

        // The refresh listener above reads the presenter field when a refresh fires, not when the
        // listener is set.
        presenter = new PlaylistPresenter(this);
        presenter.start();
        com.lorrenia.quasato.analytics.EventLogger.getInstance(this).logEvent("sing", "open_sing_playlist");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This stop pairs with start in onCreate; nothing here starts the presenter again on a
        // later onStart.
        presenter.stop();
    }

    @Override
    public void showEmpty() {
        emptyView.setVisibility(View.GONE);
        customPullRecycleView.setVisibility(View.VISIBLE);
        customPullRecycleView.setRefreshing(true);
    }

    @Override
    public void showLoading() {
        customPullRecycleView.refreshComplete();
    }

    @Override
    public void setRefreshing3(boolean refreshing) {

    }

    @Override
    public void showItems(List newData) {
        adapter.setData(newData);
    }

    @Override
    public void showError(String message) {
        adapter.refresh();
    }

    @Override
    public void hideLoading() {
        adapter.refresh();
    }

    @Override
    public void appendItems(List newData) {
    }

    public void attachPresenter(ListContract.ListPresenter presenter) {
    }

    /**
     * Casts to ListContract.ListPresenter, so passing any other object throws ClassCastException.
     */
    @Override
    public void setPresenter(Object presenter) {
        attachPresenter((ListContract.ListPresenter) presenter);
    }

    @Override
    public String getCurrentPageName() {
        return "playlist";
    }
}
