/*
 * Shows one chart's recordings in a list that loads more pages, and plays a tapped recording with
 * the whole list as its queue. setContentView in onCreate triggers onContentChanged, which binds
 * the views and sets up the list. initIntentData then reads the chart from the intent and creates
 * the presenter. The ChartView methods update the list, the error layout and an info dialog.
 * chartId and source, taken from the intent, label the event logs and the player queue.
 */
package com.lorrenia.quasato.discover;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavarex.router.IntentChecker;
import com.lorrenia.framework.fragment.BaseActivity;
import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.log.model.LogRecordBean;
import com.lorrenia.framework.utils.ActivityHelper;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.bean.RegionsBean;
import com.lorrenia.quasato.common.hivelog.ChartIntentParser;
import com.lorrenia.quasato.discover.adapter.CollabChartListAdapter;
import com.lorrenia.quasato.discover.contract.ChartContract;
import com.lorrenia.quasato.discover.chart.ChartRequest;
import com.lorrenia.quasato.discover.chart.CollabChartItem;
import com.lorrenia.quasato.discover.presenter.DiscoverListPresenter;
import com.lorrenia.quasato.general.bean.Recordings;
import com.lorrenia.quasato.general.utils.DialogUtils;
import com.lorrenia.quasato.general.view.recyclerview.ScrollCallback;
import com.lorrenia.quasato.general.view.recyclerview.XRecyclerView;
import com.lorrenia.quasato.player.PlayerConfig;
import com.lorrenia.quasato.player.PlayerFacade;

import java.util.List;

public class CollabChartActivity extends BaseActivity implements CollabChartListAdapter.ItemClickListener, ChartContract.ChartView {

    @BindView(R.id.recycler_view)
    XRecyclerView recyclerView;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.period_tv)
    TextView periodTv;
    @BindView(R.id.lyt_error)
    View lytError;
    @BindView(R.id.lyt_title)
    View lytTitle;
    /**
     * Scroll distance in pixels over which the title bar fades from transparent to opaque.
     */
    @BindDimen(R.dimen.margin_normal_100)
    int mTitleScrollMax;

    private CollabChartListAdapter adapter;
    private DiscoverListPresenter<Recordings> presenter;
    /**
     * Filled by showItems; onItemClick depends on showItems having run first.
     */
    private List<Recordings> records;

    /**
     * chartId is the raw chart id with a "chart_" prefix and serves as the event page name; source
     * is the log source read from the intent.
     */
    private String chartId, source;

    public String getEventPage() {
        return chartId;
    }

    @Override
    public String getSource() {
        return source;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setContentView runs onContentChanged, so titleTv is already bound when initIntentData
        // calls showTitle.
        setContentView(R.layout.activity_chart_collab);
        initIntentData();

        // Logged after initIntentData so that chartId and source are already set.
        EventLogger.getInstance().logPageOpen(chartId, null, source, null);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        ButterKnife.bind(this);

        periodTv.setVisibility(View.GONE);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CollabChartListAdapter(this, this);
        recyclerView.setAdapter(adapter);
        // Paging works only through load-more; pull refresh is off, which is why onRefresh below
        // is empty.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(true);
        // presenter is assigned by initIntentData after this setup returns but still inside
        // onCreate, before any scroll can fire the callback.
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onLoadMore() {
                presenter.loadMore();
            }

            @Override
            public void onRefresh() {

            }
        });

        // fade the title bar in while the list scrolls down
        recyclerView.setObservableRecyclerViewCallback(new ScrollCallback() {
            @Override
            public void onScrollChanged(int scroll) {
                // With mTitleScrollMax at 100 px, a scroll of 25 gives alpha 0.25, 100 or more
                // gives 1, and a negative scroll gives 0. If the max is 0, the middle branch is
                // never reached, so there is no division by zero.
                if (scroll < 0){
                    lytTitle.setAlpha(0);
                }else if (scroll >= 0 && scroll < mTitleScrollMax){
                    lytTitle.setAlpha(scroll * 1.0f / mTitleScrollMax);
                }else {
                    lytTitle.setAlpha(1.0f);
                }
            }
        });
    }

    private void initIntentData() {
        Intent intent = getIntent();
        // Two intent shapes are accepted. Router intents carry "chartId" and "actionTitle"
        // strings, and ChartIntentParser extracts their log data. All other intents carry a
        // CollabChartItem under "data" and a LogRecordBean under "logBean".
        if (IntentChecker.Companion.isRouterIntent(intent)) {

            String id = intent.getStringExtra("chartId");
            String actionTitle = intent.getStringExtra("actionTitle");
            ChartRequest request = new ChartRequest(id, actionTitle, null, null);

            showTitle(actionTitle);
            presenter = new DiscoverListPresenter<>(this, request);

            LogRecordBean logRecordItem = ChartIntentParser.getLogRecord(intent);

            // A raw id of "7" gives the event page name "chart_7".
            chartId = "chart_" + id;
            source = logRecordItem.getSource();
        } else {
            CollabChartItem collabChartItem = intent.getParcelableExtra("data");
            showTitle(collabChartItem.title);
            presenter = new DiscoverListPresenter<>(this, collabChartItem);

            LogRecordBean bean = intent.getParcelableExtra("logBean");

            chartId = "chart_" + collabChartItem.chartId;
            source = bean.getSource();
        }
    }

    /**
     * Casts to ChartContract.ChartPresenter, but bindPresenter ignores its argument, so the
     * DiscoverListPresenter built in initIntentData stays in use.
     */
    public void setPresenter(Object presenter) {
        bindPresenter((ChartContract.ChartPresenter) presenter);
    }

    public void bindPresenter(ChartContract.ChartPresenter presenter) {

    }

    @OnClick({R.id.ll_nodata_refresh, R.id.back_iv,R.id.chart_reason_iv})
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.ll_nodata_refresh:
                // Retry loads the chart again instead of loading more.
                presenter.loadData();
                break;
            case R.id.back_iv:
                finish();
                break;
            case R.id.chart_reason_iv:
                // The info button asks the presenter to restore its cache and logs a "prompt"
                // click, with the chart page as both the page and the target.
                presenter.restoreCache();
                EventLogger.getInstance().logClick(getEventPage(),"prompt",getEventPage(),null);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The presenter starts on each onStart, and onStop calls its onDestroy, so a stop and
        // restart begins it again.
        if (presenter != null) {
            presenter.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    @Override
    public void showLoading() {
        lytError.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // Shows the refresh indicator on the list and hides any earlier error layout.
        recyclerView.setRefreshing(true);
    }

    @Override
    public void hideLoading() {
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
    }

    @Override
    public void finishLoadMore(boolean hasMoreDate) {
        // Ends both indicators exactly like hideLoading, whatever hasMoreDate is.
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
    }

    @Override
    public void showItems(List recordingsList) {
        // Keeps the same list the adapter shows, so onItemClick can hand it to the player.
        records = recordingsList;
        recyclerView.setVisibility(View.VISIBLE);
        adapter.setData(recordingsList);
    }

    @Override
    public void onItemClick(Recordings recordings, int position) {
        // The log record gets the adapter position, while the queue index comes from
        // records.indexOf, which returns -1 if the item is not in the list.
        PlayerConfig config = PlayerConfig.createFromLogRecord(LogRecordBean.obtain(getEventPage(), getEventPage(), position));
        int index = records.indexOf(recordings);
        PlayerFacade.playList(records, index, config, getEventPage());
    }

    public void showTitle(String title) {
        titleTv.setText(title);
    }

    @Override
    public void showChartInfo(String title, String message) {

        // Nothing is shown unless both the title and the message are non-empty.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(message)) {
            return;
        }

        androidx.appcompat.app.AlertDialog dialog = DialogUtils.createAlertDialog(this ,
                title,
                message,
                ResourceUtils.getString(R.string.OK),
                (dialogInterface, which) -> closeDialog(dialogInterface, which));
        // Shows the dialog only when one was created and ActivityHelper reports the activity
        // alive.
        if (dialog != null && ActivityHelper.isActivityAlive(this)) {
            dialog.show();
        }
    }

    private static void closeDialog(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }

    @Override
    public void showApiError(int errorCode, String msg) {
        // INVISIBLE hides the list but keeps its layout space; errorCode and msg are not
        // displayed.
        recyclerView.setVisibility(View.INVISIBLE);
        lytError.setVisibility(View.VISIBLE);
    }

    public void showErrorView() {
        recyclerView.setVisibility(View.INVISIBLE);
        lytError.setVisibility(View.VISIBLE);
    }

    @Override
    public void showRegions(RegionsBean regions) {
    }

    @Override
    public void showEmpty() {
    }

    /** This chart has no region or channel switch. */
    @Override
    public void onRegionsLoaded() {
    }

    @Override
    public void showChannel(String name) {
    }
}
