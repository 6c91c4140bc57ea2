/*
 * Provides a ranking screen whose list, swipe-refresh layout and content container switch between
 * loading, content, warning and empty states, while the subclass supplies the data source through
 * getPresenter. setView stores the presenter it receives in the presenter field. The refresh and
 * warning handlers check getPresenter but then call showContent on that field, so both must refer
 * to a usable presenter. The presenter is started in onStart and stopped in onDestroy.
 */
package com.lorrenia.ktvlib.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrenia.common.view.ContentContainer;
import com.lorrenia.framework.fragment.BaseFragment3;
import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.ktvlib.R;
import com.lorrenia.ktvlib.R2;
import com.lorrenia.ktvlib.contract.LoaderContract;
import com.lorrenia.ktvlib.presenter.BasePartyPresenter;
import com.lorrenia.quasato.general.view.recyclerview.multitype.TypeRecyclerView;

public abstract class PartyRankingBaseFragment extends BaseFragment3 implements LoaderContract.Presenter {
    BasePartyPresenter presenter;

    @BindView(R2.id.ranking_list)
    TypeRecyclerView mRecyclerView;
    @BindView(R2.id.refresh_layout)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R2.id.content_container)
    ContentContainer contentContainer;

    public abstract BasePartyPresenter getPresenter();

    @Override
    public BasePresenter getBasePresenter() {
        return getPresenter();
    }

    @Override
    public void setPresenter(LoaderContract.View2 o) {
        setView((LoaderContract.View2) o);
    }

    public void setView(LoaderContract.View2 view) {
        presenter = (BasePartyPresenter) view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_party_ranking_base, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // The list's own pull-to-refresh and load-more stay off, so refreshing only goes through
        // mRefreshLayout. That layout starts disabled, and refresh and clearItems turn it on.
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setLoadingMoreEnabled(false);
        mRefreshLayout.setColorSchemeColors(ResourceUtils.getColor(R.color.common_base_color));
        mRefreshLayout.setOnRefreshListener(this::onRefreshRequested);
        mRefreshLayout.setEnabled(false);
        contentContainer.setWarningClickListener(this::onWarningClick);
    }

    private void onRefreshRequested() {
        if (getPresenter() != null) {
            presenter.showContent();
        }
    }

    private void onWarningClick(View view) {
        // The warning button shows the loading state before asking the presenter for content
        // again.
        load();
        if (getPresenter() != null) {
            presenter.showContent();
        }
    }

    @Override
    public void load() {
        contentContainer.showLoading();
    }

    @Override
    public void setLoading(boolean isloading) {
        // Both refresh indicators stop whatever value isloading has.
        mRefreshLayout.setRefreshing(false);
        mRecyclerView.stopRefreshing();
    }

    public void showContent() {
        mRecyclerView.setVisibility(View.VISIBLE);
        contentContainer.showContent();
    }

    @Override
    public void retry() {
        // retry shows the API error with swipe disabled, while refresh shows the network error
        // with swipe enabled; both label the button with the reload text.
        mRefreshLayout.setEnabled(false);
        contentContainer.showWarning(ResourceUtils.getString(R.string.party_feed_api_error));
        contentContainer.setWarningButtonText(ResourceUtils.getString(R.string.online_list_reload));
    }

    @Override
    public void refresh() {
        mRefreshLayout.setEnabled(true);
        contentContainer.showWarning(ResourceUtils.getString(R.string.party_feed_network_error));
        contentContainer.setWarningButtonText(ResourceUtils.getString(R.string.online_list_reload));
    }

    @Override
    public void clearItems() {
        mRefreshLayout.setEnabled(true);
        contentContainer.showEmpty();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getPresenter() != null) {
            getPresenter().onStart();
        }
    }

    @Override
    public void onDestroy() {
        // Stopping in onDestroy rather than onStop keeps the presenter started while the fragment
        // is stopped but not destroyed.
        super.onDestroy();
        if (getPresenter() != null) {
            getPresenter().onStop();
        }
    }
}
