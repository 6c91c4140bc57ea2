/*
 * Shows a ranked list of users for one chart. A DiscoverListPresenter loads the list and calls
 * back through the ChartContract.ChartView methods (showLoading, showItems, showEmpty,
 * showApiError, finishLoadMore). onCreate sets the layout, which triggers onContentChanged to bind
 * the views and build the adapter; initFromIntent then reads the launch extras, creates the
 * presenter and starts it. A follow or unfollow tap updates the adapter at once and sends a
 * request through UserManager, whose subscriber undoes the change on failure and sets
 * followChanged on success; onStop turns that flag into a FollowChangedEvent. Follow events from
 * the bus and a country picked on the location page also update the list.
 */
package com.lorrenia.quasato.discover;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.quavarex.router.IntentChecker;
import com.lorrenia.framework.fragment.BaseActivity;
import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.log.model.LogRecordBean;
import com.lorrenia.framework.network.converter.EmptyResponse;
import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.framework.utils.ActivityHelper;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.StringUtils;
import com.lorrenia.framework.utils.ToastUtilsKt;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.glidesdk.ImageLoader2;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.bean.RegionsBean;
import com.lorrenia.quasato.common.AppSettings;
import com.lorrenia.quasato.common.CommonUtils;
import com.lorrenia.quasato.common.hivelog.ChartIntentParser;
import com.lorrenia.quasato.discover.adapter.UserChartListAdapter;
import com.lorrenia.quasato.discover.bean.CountryBean;
import com.lorrenia.quasato.discover.contract.ChartContract;
import com.lorrenia.quasato.discover.event.FollowChangedEvent;
import com.lorrenia.quasato.discover.chart.ChartRequest;
import com.lorrenia.quasato.discover.chart.UserChartModel;
import com.lorrenia.quasato.discover.presenter.DiscoverListPresenter;
import com.lorrenia.quasato.general.utils.DialogUtils;
import com.lorrenia.quasato.general.view.recyclerview.XRecyclerView;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.user.model.FollowEvent;
import com.lorrenia.quasato.user.model.FollowResponseBean;
import com.lorrenia.quasato.user.model.UserModel;
import com.lorrenia.quasato.util.ProfileNavigator;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Every EventLogger call here is keyed by chartKey, and the source comes from the LogRecordBean
 * passed in the launch intent.
 */
public class UserChartActivity extends BaseActivity implements ChartContract.ChartView {

    @BindView(R.id.recycler_view) XRecyclerView recyclerView;
    @BindView(R.id.title_tv) TextView titleTv;
    @BindView(R.id.period_tv) TextView periodTv;
    @BindView(R.id.lyt_error) View lytError;
    /**
     * Scroll distance in pixels over which updateTitleAlpha fades the title bar from transparent
     * to opaque.
     */
    @BindDimen(R.dimen.margin_normal_100) int mTitleScrollMax;
    @BindView(R.id.lyt_title) View lytTitle;

    /**
     * Both injected fields are set by injectUserChartActivity in initFromIntent and stay null
     * until that call.
     */
    @Inject RxBus eventBus;
    @Inject AppSettings settings;

    private DiscoverListPresenter<UserModel> presenter;
    private UserChartListAdapter adapter;
    private static final String TAG = "UserChartActivity";
    /**
     * Built as "chart_" plus the chart id and used as the page key for the page-open log and every
     * click log.
     */
    private String chartKey;
    /**
     * The chart's location at launch, reported as "originally" when the user picks another
     * country.
     */
    private String location;
    private String source;

    /**
     * Set by either subscriber when a follow or unfollow request succeeds, and read in onStop.
     */
    private boolean followChanged = false;

    /**
     * Casts its argument to ChartPresenter, so any other type throws ClassCastException;
     * bindPresenter ignores the value, and the activity keeps using the presenter it built itself.
     */
    public void setPresenter(Object o) {
        bindPresenter((ChartContract.ChartPresenter) o);
    }

    public void bindPresenter(ChartContract.ChartPresenter presenter) {
    }

    public String getChartKey() {
        return chartKey;
    }

    @Override
    public String getSource() {
        return source;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart_user);
        // Must run after setContentView, because it writes to titleTv and periodTv, which are only
        // bound once onContentChanged has run.
        initFromIntent();
        bindFollowEvents();
        // Runs after initFromIntent so that chartKey and source are already filled in.
        EventLogger.getInstance().logPageOpen(chartKey, null, source, null);
    }

    private void bindFollowEvents() {
        // The subscription is registered through addDisposable, and events are observed on the
        // main thread, so the adapter is only touched on the UI thread.
        addDisposable(RxBus.getInstance().toObservable(FollowEvent.class)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe((FollowEvent event) -> onFollowEvent(event)));
    }

    private void onFollowEvent(FollowEvent event) throws Exception {
        // Events that arrive before the adapter exists, or that carry no user id, are dropped.
        if (event == null || TextUtils.isEmpty(event.userID) || adapter == null) return;
        boolean isFollow = event.isFollow;
        adapter.updateFollowStatus(isFollow, event.userID);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initFromIntent() {
        // Injection comes first so that eventBus and settings are usable from here on.
        QuasaToApplication.getAppComponent().injectUserChartActivity(this);
        Intent intent = getIntent();
        location = null;
        // Route launches carry plain extras; in-app launches carry a parcelable model
        if (IntentChecker.Companion.isRouteIntent(intent)) {
            String chartId = intent.getStringExtra("chartId");
            String title = intent.getStringExtra("actionTitle");
            location = intent.getStringExtra("location");
            ChartRequest request = new ChartRequest(chartId, title, location, null);
            setTitle(title);
            presenter = new DiscoverListPresenter<>(this, request);
            LogRecordBean logRecordBean;
            logRecordBean = ChartIntentParser.getLogRecord(intent);
            // For example, chartId "42" gives the chart key "chart_42".
            chartKey = "chart_" + chartId;
            source = logRecordBean.getSource();
        }else {
            UserChartModel entranceModel = intent.getParcelableExtra("data");
            location = entranceModel.location;
            setTitle(entranceModel.title);
            // Only this branch fills the period field, with the model's period text.
            periodTv.setText(entranceModel.period);
            presenter = new DiscoverListPresenter<>(this, entranceModel);
            LogRecordBean logRecordBean = intent.getParcelableExtra("logBean");
            chartKey = "chart_" + entranceModel.chartId;
            source = logRecordBean.getSource();
        }
        // Starts loading only after both branches have assigned presenter.
        presenter.onStart();
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // setContentView calls onContentChanged, so the views are bound here, before
        // initFromIntent or any presenter callback needs them.
        ButterKnife.bind(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new UserChartListAdapter(this, new UserChartListAdapter.OnUserClickListener() {
            @Override
            public void onUserClick(UserModel userModel, int position) {
                LogRecordBean logRecordBean = new LogRecordBean(getChartKey(), getSource(), 0);
                ProfileNavigator.openProfile(UserChartActivity.this, userModel.userID, logRecordBean);
            }

            @Override
            public void onFollowClick(UserModel userModel) {
                onFollowClicked(userModel);
            }
        });
        // The adapter learns the current user's id only when someone is logged in.
        UserModel user = UserManager.INSTANCE.getCurrentUser();
        if (user != null) {
            adapter.setMyUserId(user.userID);
        }
        recyclerView.setAdapter(adapter);
        adapter.setShowRank(true);
        // Pull-to-refresh is off, so onRefresh has nothing to do; reaching the bottom asks the
        // presenter for the next page.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                presenter.loadMore();
            }

            @Override
            public void onRefresh() {

            }
        });
        // Passes the scroll value from the recycler view to the title fade.
        recyclerView.setObservableRecyclerViewCallback((int value) -> updateTitleAlpha(value));
    }

    /**
     * Maps a scroll value to the title alpha: a negative value gives 0, a value from 0 up to
     * mTitleScrollMax scales linearly, and anything larger gives 1. For example, with
     * mTitleScrollMax 200, a value of 50 gives 50 * 1.0f / 200 = 0.25; the float factor keeps the
     * division from truncating to 0.
     */
    private void updateTitleAlpha(int alpha) {
        if (alpha < 0) {
            lytTitle.setAlpha(0.0f);
        } else {
            if (alpha < mTitleScrollMax) {
                lytTitle.setAlpha(alpha * 1.0f/mTitleScrollMax);
            } else {
                lytTitle.setAlpha(1.0f);
            }
        }
    }

    /**
     * Needs both the tapped user and a logged-in current user. A followed user gets a confirmation
     * dialog before unfollowing; an unfollowed user is followed at once.
     */
    private void onFollowClicked(UserModel user) {
        UserModel me = UserManager.INSTANCE.getCurrentUser();
        if (user == null || me == null) return;
        if (user.isFollowed) {
            View unfollowView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_profile_unfollow, null);
            final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setView(unfollowView);
            ImageView unfollowAvatar = (ImageView) unfollowView.findViewById(R.id.avatar);
            TextView unfollowName = (TextView) unfollowView.findViewById(R.id.text_unfollow_name);
            // The user's stage name fills the format string, and Html.fromHtml renders any markup
            // in that string resource.
            String title = String.format(getString(R.string.dialog_unfollow_name_format), user.stageName);
            unfollowName.setText(Html.fromHtml(title));
            ImageLoader2.with(getApplicationContext()).load(user.avatar).transform(new CircleCrop()).dontAnimate().into(unfollowAvatar);
            unfollowView.findViewById(R.id.btn_unfollow).setOnClickListener(v -> {
                unfollowUser(alertDialog, user, me, v);
            });
            unfollowView.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
                cancelUnfollow(alertDialog, v);
            });
            alertDialog.show();
        } else {
            FollowSubscriber subscriber = new FollowSubscriber(true);
            subscriber.user = user;
            // Here isFollowed is false, so the row shows as followed before the server answers;
            // the subscriber's isFollow of true makes revertFollow set it back to false on
            // failure.
            adapter.setFollowed(!user.isFollowed, user);
            UserManager.INSTANCE
                .follow("discover_top_stars", user.userID)
                .subscribe(subscriber);

            // This click log is sent when the request is made, before the response arrives.
            Map<String, Object> params = new HashMap<>();
            params.put("result", "success");
            params.put("user_id", me.userID);
            params.put("target_id", user.userID);
            EventLogger.getInstance().logClick(getChartKey(), "follow", getChartKey(), params);
        }
    }

    /**
     * The dialog is dismissed and the request sent only while the activity is not finishing.
     * UnfollowSubscriber gets isFollow false, so a failure makes revertFollow set the row back to
     * followed. The click log below runs in both cases.
     */
    private void unfollowUser(AlertDialog alertDialog, UserModel user, UserModel me, View v) {
        if (!ActivityHelper.isActivityFinishing(UserChartActivity.this)) {
            alertDialog.dismiss();
            UnfollowSubscriber unfollowSubscriber = new UnfollowSubscriber(false);
            unfollowSubscriber.user = user;
            if (adapter != null) {
                adapter.setFollowed(!user.isFollowed, user);
            }
            UserManager.INSTANCE
                    .unfollow(TAG, user.userID)
                    .subscribe(unfollowSubscriber);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("result", "success");
        params.put("user_id", me.userID);
        params.put("target_id", user.userID);
        EventLogger.getInstance().logClick(getChartKey(), "unfollow", getChartKey(), params);
    }

    private void cancelUnfollow(AlertDialog alertDialog, View v) {
        if (!ActivityHelper.isActivityFinishing(UserChartActivity.this)) {
            alertDialog.dismiss();
        }
    }

    /**
     * Writes the opposite of the state the request tried to set; a null adapter or user is
     * skipped.
     */
    private void revertFollow(UserModel user, boolean isFollow) {
        if (adapter != null && user != null) {
            adapter.setFollowed(!isFollow, user);
        }
    }

    /**
     * An inner class, so it can set the activity's followChanged and call revertFollow; user must
     * be assigned before subscribe, or revertFollow will skip the revert.
     */
    private class FollowSubscriber extends ApiSubscriber<FollowResponseBean> {

        boolean isFollow;
        UserModel user;

        public FollowSubscriber(boolean isFollow) {
            this.isFollow = isFollow;
        }

        @Override
        public void onData(FollowResponseBean userModel) {
            followChanged = true;
            onFollowSuccess(userModel);
        }

        @Override
        public void showError(int code, String errorContent) {
            // Shows the server's error text, or the follow_fail string when that text is empty.
            ToastUtilsKt.showToast(StringUtils.isEmpty(errorContent) ? ResourceUtils.getString(R.string.follow_fail) : errorContent);
            Logger2.d(TAG, "Follow/Unfollow onApiError: " + code + errorContent);
            revertFollow(user, isFollow);
        }

        @Override
        public void onNetworkError() {
            Logger2.d(TAG, "Follow/Unfollow onNetError");
            revertFollow(user, isFollow);
        }

        public void onFollowSuccess(FollowResponseBean userModel) {}

        @Override
        public void onFinish() {}

    }

    /**
     * Mirrors FollowSubscriber for unfollow requests, which return an EmptyResponse.
     */
    private class UnfollowSubscriber extends ApiSubscriber<EmptyResponse> {

        boolean isFollow;
        UserModel user;

        public UnfollowSubscriber(boolean isFollow) {
            this.isFollow = isFollow;
        }

        @Override
        public void onData(EmptyResponse emptyResponse) {
            followChanged = true;
            onUnfollowSuccess(emptyResponse);
        }

        @Override
        public void showError(int code, String errorContent) {
            ToastUtilsKt.showToast(StringUtils.isEmpty(errorContent) ? ResourceUtils.getString(R.string.follow_fail) : errorContent);
            Logger2.d(TAG, "Follow/Unfollow onApiError: " + code + errorContent);
            revertFollow(user, isFollow);
        }

        @Override
        public void onNetworkError() {
            Logger2.d(TAG, "Follow/Unfollow onNetError");
            revertFollow(user, isFollow);
        }

        public void onUnfollowSuccess(EmptyResponse emptyResponse) {}

        @Override
        public void onFinish() {}
    }

    @Override
    public void showRegions(RegionsBean data) {

    }

    /**
     * Request code 1 here must match the check in onActivityResult.
     */
    @OnClick({R.id.period_tv, R.id.ll_nodata_refresh, R.id.chart_reason_iv, R.id.back_iv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.period_tv:
                LocationActivity.startForResult(this,1);
                break;
            case R.id.ll_nodata_refresh:
                // Loads the chart again from the empty or error layout.
                presenter.loadData();
                break;
            case R.id.chart_reason_iv:
                presenter.restoreCache();
                EventLogger.getInstance().logClick(getChartKey(), "prompt", getChartKey(), null);
                break;
            case R.id.back_iv:
                finish();
                break;

        }
    }

    public void onEmptyRefresh() {

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * presenter.onDestroy runs on every stop. followChanged is never reset, so once a request has
     * succeeded, each later stop posts another FollowChangedEvent.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (presenter != null) {
            presenter.onDestroy();
        }
        if (followChanged) {
            RxBus.getInstance().post(new FollowChangedEvent(""));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request code 1 is handled; the picked country is read from
        // the "data" extra.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            CountryBean countryBean = data.getParcelableExtra("data");
            onCountrySelected(countryBean);
        }
    }

    /**
     * Saves the country, shows its name in the period field, filters the presenter by its code and
     * posts it on the injected bus. The click log records the device info in upper case, the
     * launch location and the new code. A null bean changes nothing.
     */
    private void onCountrySelected(CountryBean countryBean) {
        if (countryBean != null) {
            settings.saveChartCountry(countryBean);
            periodTv.setText(countryBean.name);
            presenter.setFilter(countryBean.code);
            eventBus.post(countryBean);

            Map<String, Object> params = new HashMap<>();
            params.put("location", CommonUtils.getDeviceInfo().toUpperCase());
            params.put("originally", location);
            params.put("replace", countryBean.code);
            EventLogger.getInstance().logClick(getChartKey(), "country", getChartKey(), params);
        }
    }

    /**
     * This String overload writes to the custom title view rather than to the window title that
     * Activity.setTitle(CharSequence) sets.
     */
    public void setTitle(String value) {
        titleTv.setText(value);
    }

    @Override
    public void showChartInfo(String errorTitle, String errorMsg) {
        // Shows nothing unless both the title and the message are non-empty and the activity is
        // still alive.
        if (TextUtils.isEmpty(errorTitle) || TextUtils.isEmpty(errorMsg)) return;
        AlertDialog dialog = DialogUtils.createDialog(this, errorTitle, errorMsg, ResourceUtils.getString(R.string.OK),
                (dialog2, which) -> dialog2.dismiss());
        if (dialog != null && ActivityHelper.isActivityAlive(this)) {
            dialog.show();
        }
    }

    @Override
    public void showLoading() {
        lytError.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // Starts the refresh indicator. hideLoading or finishLoadMore stop it.
        recyclerView.setRefreshing(true);

    }

    @Override
    public void hideLoading() {
        // hideLoading and finishLoadMore both stop the refresh and load-more indicators.
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
    }

    @Override
    public void finishLoadMore(boolean hasMore) {
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
    }

    @Override
    public void showItems(List userList) {
        recyclerView.setVisibility(View.VISIBLE);
        // Hands the whole list to the adapter on each call.
        adapter.setData(userList);
    }

    @Override
    public void showApiError(int code, String error) {
        // showApiError and showEmpty show the same error layout, whose refresh button reloads
        // through presenter.loadData.
        lytError.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void showEmpty() {
        lytError.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    /** The regions of this chart are picked on the location page, so nothing waits for them. */
    @Override
    public void onRegionsLoaded() {
    }

    @Override
    public void showChannel(String name) {
    }
}
