/*
 * Shows a hot-hashtag chart list and hands loading to a DiscoverListPresenter, which calls back
 * into the view methods here. onCreate inflates and binds the layout, fixes the title bar at full
 * opacity, then reads the intent to set the title, create the presenter and set pageId and source
 * for logging. The list pages through load-more until the presenter reports there is nothing more.
 * onStart and onStop start and tear down presenter work as the screen shows and hides. Errors and
 * empty results swap the list for the error layout, whose refresh view restarts loading.
 */
package com.lorrenia.quasato.discover;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrenia.framework.fragment.BaseActivity;
import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.log.model.LogRecordBean;
import com.lorrenia.framework.utils.ActivityHelper;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.bean.RegionsBean;
import com.lorrenia.quasato.common.hivelog.ChartIntentParser;
import com.lorrenia.quasato.discover.adapter.HashTagListAdapter;
import com.lorrenia.quasato.discover.bean.HashItemBean;
import com.lorrenia.quasato.discover.contract.ChartContract;
import com.lorrenia.quasato.discover.chart.ChartRequest;
import com.lorrenia.quasato.discover.chart.HashChartData;
import com.lorrenia.quasato.discover.presenter.DiscoverListPresenter;
import com.lorrenia.quasato.general.utils.DialogUtils;
import com.lorrenia.quasato.general.view.recyclerview.XRecyclerView;

import java.util.List;

/**
 * 热门话题页面
 */
public class HotHashActivity extends BaseActivity implements ChartContract.ChartView {

    @BindView(R.id.recycler_view)
    XRecyclerView recyclerView;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.period_tv)
    TextView periodTv;
    @BindView(R.id.lyt_error)
    View lytError;
    /**
     * Bound as a field and also wired as a click target for onViewClick.
     */
    @BindView(R.id.chart_reason_iv)
    View reasonIv;

    @BindDimen(R.dimen.margin_normal_100)
    int mTitleScrollMax;
    @BindView(R.id.lyt_title)
    View lytTitle;

    private ChartContract.ChartPresenter presenter;
    private HashTagListAdapter adapter;
    private List<HashItemBean> hashItems;

    /**
     * Both set in parseIntent; used for the page-view event and as the page id on the prompt
     * event.
     */
    private String pageId, source;

    public void setPresenter(Object presenter) {
        attachPresenter((ChartContract.ChartPresenter) presenter);
    }

    public String getPageId() {
        return pageId;
    }

    @Override
    public String getSource() {
        return source;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView triggers onContentChanged, which binds the views, so lytTitle and titleTv
        // can be used on the next line and in parseIntent.
        setContentView(R.layout.activity_hash_tag);
        // The title bar stays fully opaque; this screen registers no scroll callback to fade it.
        lytTitle.setAlpha(1);
        parseIntent();
        EventLogger.getInstance().logPageView(pageId, null, source, null);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        ButterKnife.bind(this);
        // This chart shows no period line.
        periodTv.setVisibility(View.GONE);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new HashTagListAdapter(this);
        recyclerView.setAdapter(adapter);
        // Paging only adds items at the bottom; pull-to-refresh is off.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Runs when the list reaches its end, after parseIntent has set presenter.
                presenter.loadMore();

            }
        });
    }

    /**
     * Handles the same two launch forms as the user chart. When IntentChecker accepts the intent,
     * the chart id and title are string extras turned into a ChartRequest. Otherwise a
     * HashChartData under "data" and a LogRecordBean under "logBean" must both be present. pageId
     * is "chart_" followed by the chart id, for example "chart_7" for id 7.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();

        // 以字符串参数（chartId / actionTitle）打开时的处理
        if (com.quavarex.router.IntentChecker.getInstance().isValid(intent)) {
            String chartId = intent.getStringExtra("chartId");
            String title = intent.getStringExtra("actionTitle");
            ChartRequest h5ChartRequest = new ChartRequest(chartId, title, null, null);
            showTitle(title);
            presenter = new DiscoverListPresenter<>(this, h5ChartRequest);

            LogRecordBean logRecordBean = ChartIntentParser.getLogRecord(intent);
            pageId = "chart_" + chartId;
            source = logRecordBean.getSource();
        } else {
            HashChartData data = intent.getParcelableExtra("data");
            showTitle(data.title);
            presenter = new DiscoverListPresenter<>(this, data);

            LogRecordBean logRecordBean = intent.getParcelableExtra("logBean");
            pageId = "chart_" + data.chartId;
            source = logRecordBean.getSource();
        }
    }

    @OnClick({R.id.back_iv, R.id.chart_reason_iv, R.id.ll_nodata_refresh})
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.ll_nodata_refresh:
                // Retry restarts loading through the presenter's onStart.
                presenter.onStart();
                break;
            case R.id.chart_reason_iv:
                // Asks the presenter through restoreCache and logs a "prompt" event under this
                // page's id.
                presenter.restoreCache();
                EventLogger.getInstance().trackEvent(getPageId(), "prompt", getPageId(), null);
                break;
        }
    }

    public void onRetry() {

    }

    @Override
    public void onStart() {
        super.onStart();
        if (presenter != null) {
            presenter.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (presenter != null) {
            // Presenter work ends on every stop, and the next onStart starts it again.
            presenter.onDestroy();
        }
    }

    public void showTitle(String title) {
        titleTv.setText(title);
    }

    public void attachPresenter(ChartContract.ChartPresenter presenter) {

    }

    @Override
    public void showRegions(RegionsBean regionsBean) {

    }

    public void showDialog(String title, String message) {
        // Needs a non-empty title and message, and shows only if a dialog was built and the
        // activity is reported alive.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(message)) {
            return;
        }
        AlertDialog dialog = DialogUtils.createAlertDialog(this, title, message, ResourceUtils.getString(R.string.OK),
                (dialog1, which) -> dialog1.dismiss());
        if (dialog != null && ActivityHelper.isActivityAlive(this)) {
            dialog.show();
        }
    }

    @Override
    public void showLoading() {
        lytError.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // Hides the error layout and shows the list with its refresh indicator running.
        recyclerView.setRefreshing(true);
    }

    @Override
    public void hideLoading() {
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
    }

    @Override
    public void finishLoadMore(boolean hasMore) {
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
        // Once the presenter reports no more pages, load-more is switched off so reaching the end
        // stops calling loadMore; nothing in this class turns it back on.
        if (!hasMore) {
            recyclerView.setLoadingMoreEnabled(false);
        }
    }

    @Override
    public void showItems(List hashItems) {
        this.hashItems = hashItems;
        recyclerView.setVisibility(View.VISIBLE);
        adapter.setData(hashItems);

    }

    @Override
    public void showApiError(int errorCode, String errorMessage) {
        // Error and empty both hide the list with INVISIBLE, which keeps its space, and show the
        // error layout; showLoading reverses this.
        recyclerView.setVisibility(View.INVISIBLE);
        lytError.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEmpty() {
        recyclerView.setVisibility(View.INVISIBLE);
        lytError.setVisibility(View.VISIBLE);
    }

    /** The chart's texts, asked for again through the title's prompt: shown in a dialog. */
    @Override
    public void showChartInfo(String title, String subtitle) {
        showDialog(title, subtitle);
    }

    /** This chart has no region or channel switch. */
    @Override
    public void onRegionsLoaded() {
    }

    @Override
    public void showChannel(String name) {
    }
}
