/*
 * Shows a ranked list of users for one chart and hands list loading to a DiscoverListPresenter,
 * which calls back into the view methods below. onCreate inflates the layout, which binds the
 * views and builds the list, then reads the intent to set the title, create the presenter and set
 * pageId and source for event logging. onStart and onStop start and tear down presenter work each
 * time the screen shows or hides. Results arrive in showItems, which fills the adapter and decides
 * whether the invite entry shows. Errors and empty results both swap the list for the error
 * layout.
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
import com.lorrenia.framework.utils.DeepLinks;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.UrlRouter;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.bean.RegionsBean;
import com.lorrenia.quasato.common.hivelog.ChartIntentParser;
import com.lorrenia.quasato.discover.adapter.UserChartListAdapter;
import com.lorrenia.quasato.discover.contract.ChartContract;
import com.lorrenia.quasato.discover.chart.ChartRequest;
import com.lorrenia.quasato.discover.chart.FriendChartData;
import com.lorrenia.quasato.discover.presenter.DiscoverListPresenter;
import com.lorrenia.quasato.general.utils.DialogUtils;
import com.lorrenia.quasato.general.view.recyclerview.ScrollCallback;
import com.lorrenia.quasato.general.view.recyclerview.XRecyclerView;
import com.lorrenia.quasato.user.model.UserModel;
import com.lorrenia.quasato.util.ProfileNavigator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户排行榜页面
 */
public class FriendChartActivity extends BaseActivity implements ChartContract.ChartView {

    @BindView(R.id.recycler_view)
    XRecyclerView recyclerView;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.period_tv)
    TextView periodTv;
    @BindView(R.id.lyt_error)
    View lytError;
    @BindView(R.id.invite_tv)
    View inviteTv;

    /**
     * Pixel distance over which the title bar fades in as the list scrolls; read from a dimension
     * resource when the views are bound.
     */
    @BindDimen(R.dimen.margin_normal_100)
    int mTitleScrollMax;
    @BindView(R.id.lyt_title)
    View lytTitle;

    /**
     * Created in parseIntent, so it is null until onCreate has read the intent; onStart and onStop
     * check for that, and the load-more listener reads this field only when the list asks for
     * more.
     */
    private ChartContract.ChartPresenter presenter;
    private UserChartListAdapter adapter;
    /**
     * Latest list passed to showItems; its size is the number sent with the invite tap, or 0
     * before any list arrives.
     */
    private List<UserModel> users;
    /**
     * Both set in parseIntent and used as page and source for the page view, the click and
     * impression events, and the profile log record.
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
        // setContentView triggers onContentChanged, which binds the views; this has to come before
        // parseIntent because showTitle writes to titleTv.
        setContentView(R.layout.activity_chart_friend);
        parseIntent();
        // Logged after parseIntent so that pageId and source are already filled in.
        EventLogger.getInstance().logPageView(pageId, null, source, null);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        ButterKnife.bind(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new UserChartListAdapter(this, new UserChartListAdapter.OnUserClickListener() {
            @Override
            public void onUserClick(UserModel model, int pos) {
                // Each profile opened from the list gets a new log record carrying this page's id
                // and source.
                LogRecordBean logRecordBean = new LogRecordBean(getPageId(), getSource(), 0);
                ProfileNavigator.openProfile(FriendChartActivity.this, model.userID, logRecordBean);
            }

            @Override
            public void onUserLongClick(UserModel model) {

            }
        });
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
                // Runs when the list reaches its end, by which time parseIntent has assigned
                // presenter.
                presenter.loadMore();
            }
        });
        recyclerView.setObservableRecyclerViewCallback(new ScrollCallback() {
            @Override
            public void onScrollChanged(int y) {
                // Maps scroll offset to title opacity: below 0 it is hidden, from 0 up to
                // mTitleScrollMax it fades in linearly, and beyond that it is opaque. With
                // mTitleScrollMax 200 and y 50, alpha is 50 / 200 = 0.25. If mTitleScrollMax were
                // 0 the middle branch could not match, so there is no division by zero and alpha
                // goes to 1.
                if (y < 0) {
                    lytTitle.setAlpha(0f);
                } else if (y >= 0 && y < mTitleScrollMax) {
                    lytTitle.setAlpha(1f * y / mTitleScrollMax);
                } else {
                    lytTitle.setAlpha(1f);
                }
            }
        });

    }

    /**
     * Handles two launch forms. When IntentChecker accepts the intent, the chart id and title come
     * as string extras and a ChartRequest is built from them. Otherwise a FriendChartData under
     * "data" and a LogRecordBean under "logBean" are read. Either way pageId is "chart_" plus the
     * chart id, e.g. "chart_42" for id 42, and a null id gives "chart_null".
     */
    private void parseIntent() {
        Intent intent = getIntent();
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
            // In this branch both extras must be present; a missing one fails with a
            // NullPointerException on the next field or method access.
            FriendChartData data = intent.getParcelableExtra("data");
            showTitle(data.title);
            presenter = new DiscoverListPresenter<>(this, data);

            LogRecordBean logRecordBean = intent.getParcelableExtra("logBean");
            pageId = "chart_" + data.chartId;
            source = logRecordBean.getSource();
        }
    }

    @OnClick({R.id.back_iv, R.id.chart_reason_iv, R.id.invite_tv, R.id.ll_nodata_refresh})
    public void onViewClicked(View view) {
        // One handler serves all four views bound to it; the view id picks the action.
        switch (view.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.ll_nodata_refresh:
                // Retry from the error state restarts loading through the same presenter entry
                // point that onStart uses.
                presenter.onStart();
                break;
            case R.id.chart_reason_iv:
                // The prompt icon asks the presenter through restoreCache and logs a "prompt"
                // event under this page's id.
                presenter.restoreCache();
                EventLogger.getInstance().trackEvent(getPageId(), "prompt", getPageId(), null);
                break;
            case R.id.invite_tv:
                Map<String, Object> map = new HashMap<>();
                //发送邀请时带上参数number：当前用户show过的人数
                map.put("number", users != null ? users.size() : 0);
                // Logs the invite tap with the current list size, then opens the find-friends deep
                // link.
                EventLogger.getInstance().trackEvent(getPageId(), "invite", getPageId(), map);
                UrlRouter.INSTANCE.openUrl(this, DeepLinks.getFindFriendUrl());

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
            // Presenter work ends on every stop; the next onStart calls presenter.onStart again,
            // so loading restarts when the user returns.
            presenter.onDestroy();
        }
    }

    public void showTitle(String title) {
        titleTv.setText(title);
    }

    public void attachPresenter(ChartContract.ChartPresenter presenter) {

    }

    @Override
    public void showRegions(RegionsBean data) {

    }

    public void updateInviteVisibility(List<UserModel> users) {
        // The invite entry shows while the list is null or has fewer than 10 users. For example, 7
        // users shows it and logs an impression with number 7, while 10 or more hides it without
        // logging. The impression is logged again on each showItems call that stays below 10.
        if (users == null || users.size() < 10) {
            inviteTv.setVisibility(View.VISIBLE);
            Map<String, Object> map = new HashMap<>();
            map.put("number", users != null ? users.size() : 0);
            EventLogger.getInstance().logImpression(getPageId(), "invite", getPageId(), map);
        } else {
            inviteTv.setVisibility(View.GONE);
        }
    }

    public void showDialog(String title, String message) {
        // Nothing is shown unless both title and message are non-empty.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(message)) {
            return;
        }
        AlertDialog dialog = DialogUtils.createAlertDialog(this, title, message, ResourceUtils.getString(R.string.OK),
                (dialog1, which) -> dialog1.dismiss());
        // Shows only when a dialog was built and ActivityHelper reports the activity alive.
        if (dialog != null && ActivityHelper.isActivityAlive(this)) {
            dialog.show();
        }
    }

    @Override
    public void showLoading() {
        lytError.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // Hides the error layout and starts the list's refresh indicator; hideLoading and
        // finishLoadMore both end the refresh and load-more indicators.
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
    }

    @Override
    public void showItems(List users) {
        // Raw List from the presenter, kept so the invite count can read its size.
        this.users = users;
        recyclerView.setVisibility(View.VISIBLE);
        adapter.setData(users);
        updateInviteVisibility(users);
    }

    @Override
    public void showApiError(int errorCode, String errorMessage) {
        // Error and empty both hide the list and show the same error layout; INVISIBLE keeps the
        // list's space in the layout, and showLoading brings the list back.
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
