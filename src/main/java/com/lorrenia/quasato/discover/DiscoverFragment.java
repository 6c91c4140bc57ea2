/*
 * Builds the discover screen. onCreate injects dependencies, registers one binder per entity type
 * on a MultiTypeAdapter, subscribes to country events and creates a DiscoverPresenter.
 * onViewCreated binds the views, sets up the list and triggers the first refresh through
 * onVisibleChanged(true). The presenter then drives the view through showLoading, showContent,
 * showError, showDiscoverList and onLoadComplete, which switch between the error, loading and list
 * views and hand entities to the adapter. Taps come back through onItemAction, keyed by the binder
 * class, and onItemClick, keyed by the chart type, and are routed to URLs, the player, profiles or
 * chart pages. Country events on the RxBus store a country code in currentSource and reload the
 * list for it.
 */
package com.lorrenia.quasato.discover;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrenia.framework.fragment.BaseFragment;
import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.log.model.LogRecordBean;
import com.lorrenia.framework.log.source.LogSource;
import com.lorrenia.framework.utils.DeepLinks;
import com.lorrenia.framework.utils.UrlRouter;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.activity.SearchActivity;
import com.lorrenia.quasato.activity.WebViewActivity;
import com.lorrenia.quasato.discover.bean.CountryBean;
import com.lorrenia.quasato.discover.bean.HashItemBean;
import com.lorrenia.quasato.discover.bean.PictureItemBean;
import com.lorrenia.quasato.discover.binder.ChartBinder;
import com.lorrenia.quasato.discover.binder.CollabChartBinder;
import com.lorrenia.quasato.discover.binder.FeaturedWorkChartBinder;
import com.lorrenia.quasato.discover.binder.FriendChartBinder;
import com.lorrenia.quasato.discover.binder.HashtagChartBinder;
import com.lorrenia.quasato.discover.binder.ShareRecordingChartBinder;
import com.lorrenia.quasato.discover.binder.StarRankingChartBinder;
import com.lorrenia.quasato.discover.binder.TrendChartBinder;
import com.lorrenia.quasato.discover.binder.UserChartBinder;
import com.lorrenia.quasato.discover.binder.WealthRankingChartBinder;
import com.lorrenia.quasato.discover.binder.WorkChartBinder;
import com.lorrenia.quasato.discover.contract.DiscoverContract;
import com.lorrenia.quasato.discover.event.CountryResetEvent;
import com.lorrenia.quasato.discover.model.NameCodePair;
import com.lorrenia.quasato.discover.chart.ChartItem;
import com.lorrenia.quasato.discover.chart.CollabChartItem;
import com.lorrenia.quasato.discover.chart.DiscoverRecordings;
import com.lorrenia.quasato.discover.chart.FeaturedWorkChartModel;
import com.lorrenia.quasato.discover.chart.FriendChartData;
import com.lorrenia.quasato.discover.chart.HashChartData;
import com.lorrenia.quasato.discover.chart.PictureChartModel;
import com.lorrenia.quasato.discover.chart.ShareRecordingChartModel;
import com.lorrenia.quasato.discover.chart.StarRankingChartModel;
import com.lorrenia.quasato.discover.chart.UserChartModel;
import com.lorrenia.quasato.discover.chart.WealthRankingChartModel;
import com.lorrenia.quasato.discover.presenter.DiscoverPresenter;
import com.lorrenia.quasato.general.bean.BannerBean;
import com.lorrenia.quasato.general.bean.LabelBean;
import com.lorrenia.quasato.general.binder.BannerBinder;
import com.lorrenia.quasato.general.binder.BaseBinder;
import com.lorrenia.quasato.general.binder.LabelBinder;
import com.lorrenia.quasato.general.entity.BannerEntityList;
import com.lorrenia.quasato.general.entity.LabelEntityCollection;
import com.lorrenia.quasato.general.entity.ListEntity;
import com.lorrenia.quasato.general.view.recyclerview.multitype.MultiTypeAdapter;
import com.lorrenia.quasato.general.view.recyclerview.multitype.TypeRecyclerView;
import com.lorrenia.quasato.lofter.detail.activity.PictureDetailActivity;
import com.lorrenia.quasato.player.PlayerConfig;
import com.lorrenia.quasato.player.PlayerFacade;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.user.model.UserModel;
import com.lorrenia.quasato.util.ProfileNavigator;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Discover screen listing banners, labels and charts through one MultiTypeAdapter. It is the
 * item-click and chart-click listener for every binder, so onItemAction branches on the binder
 * class and onItemClick(ChartItem) on the item type.
 */
public class DiscoverFragment extends BaseFragment implements View.OnClickListener, LogSource, DiscoverContract.View, ChartBinder.OnChartClickListener, BaseBinder.ItemActionListener {

    /**
     * Argument key read in onCreate. When the key is absent the title bar stays visible, because
     * the read defaults to true.
     */
    public static String showTitleKey = "ARGUMENTS_KEY_SHOWTITLE";
    public static String showBackKey = "ARGUMENTS_KEY_SHOWBACK";
    @BindView(R.id.iv_discover_finish)
    protected ImageButton ivDiscoverFinish;
    @BindView(R.id.imb_search)
    protected ImageButton mImbSearch;
    @BindView(R.id.lyt_error)
    protected View mLytError;
    @BindView(R.id.lyt_loading)
    protected View mLytLoading;
    @BindView(R.id.ll_nodata_refresh)
    protected View mLytReload;
    @BindView(R.id.rcc_list)
    protected TypeRecyclerView mRccList;
    /**
     * Created in onCreate only when an activity is attached. onViewCreated and showDiscoverList
     * use it without a null check, so both expect onCreate to have run with an activity.
     */
    protected MultiTypeAdapter adapter;
    /**
     * Set at the end of onCreate. The refresh in onViewCreated, the click handlers and the country
     * handlers all call it, so they rely on onCreate having run.
     */
    protected DiscoverContract.Presenter presenter;
    /**
     * Holds only the CountryBean subscription, which unsubscribeEvents disposes in onDestroy. The
     * other two subscriptions are handed to addDisposable instead.
     */
    protected Disposable disposable;
    /**
     * Not assigned in this class. It must be non-null before subscribeEvents runs in onCreate,
     * which is why the injection call comes first.
     */
    protected RxBus rxBus;
    /**
     * Country code passed to every refresh and loadMore call. It starts empty, is replaced by each
     * NameCodePair event and is kept unchanged by a CountryResetEvent.
     */
    private String currentSource = "";
    /**
     * Both flags default to true and are overwritten from the arguments in onCreate. onViewCreated
     * then applies them to the title bar and the back button.
     */
    private boolean showTitle = true;
    private boolean showBack = true;

    public BasePresenter getPresenterBase() {
        return getPresenter();
    }

    @Override
    public void setPresenter(DiscoverContract.Presenter presenter) {
        attachPresenter(presenter);
    }

    /**
     * Stores the two flags as fragment arguments rather than fields, so they are still there when
     * the system recreates the fragment and onCreate reads them again.
     */
    public static DiscoverFragment newInstance(boolean showTitle, boolean showBack) {
        DiscoverFragment discoverFragment = new DiscoverFragment();
        Bundle args = new Bundle();
        args.putBoolean(showTitleKey, showTitle);
        args.putBoolean(showBackKey, showBack);
        discoverFragment.setArguments(args);
        return discoverFragment;
    }

    /**
     * Reuses the page name, so the log source and the page name are both "discover". Chart sources
     * build on it: a chartKey of hot gives discover:chart_hot.
     */
    @Override
    public String getSourceName() {
        return getCurrentPageName();
    }

    @Override
    public String getCurrentPageName() {
        return "discover";
    }
    public DiscoverContract.Presenter getPresenter() {
        return presenter;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Injection must run before subscribeEvents below, which dereferences rxBus.
        QuasaToApplication.getAppComponent().injectDiscoverFragment(this);


        FragmentActivity activity = getActivity();
        // Binders take the activity as their context, so the adapter is built only when one is
        // attached. Each register call maps an entity class to the binder that draws it, and
        // passing this as the listener sends taps back to onItemAction and onItemClick.
        if (null != activity) {
            adapter = new MultiTypeAdapter();
            adapter.register(BannerEntityList.class, new BannerBinder(activity, this ,this));
            adapter.register(LabelEntityCollection.class, new LabelBinder(activity, this));
            adapter.register(HashChartData.class, new HashtagChartBinder(activity, this, this));
            adapter.register(DiscoverRecordings.class, new WorkChartBinder(activity, this, this));
            adapter.register(CollabChartItem.class, new CollabChartBinder(activity, this, this));
            adapter.register(FeaturedWorkChartModel.class, new FeaturedWorkChartBinder(activity, this, this));
            adapter.register(ShareRecordingChartModel.class, new ShareRecordingChartBinder(activity, this, this));
            adapter.register(UserChartModel.class, new UserChartBinder(activity, this, this));
            adapter.register(FriendChartData.class, new FriendChartBinder(activity, this, this));
            adapter.register(StarRankingChartModel.class, new StarRankingChartBinder(activity, this, this));
            adapter.register(WealthRankingChartModel.class, new WealthRankingChartBinder(activity, this, this));
            // PictureChartModel rows are drawn by TrendChartBinder, which is the class
            // onItemAction checks for picture taps.
            adapter.register(PictureChartModel.class, new TrendChartBinder(activity, this, this));

        }


        subscribeEvents();

        // The getBoolean defaults keep both flags true when a key is missing from the arguments.
        if (getArguments() != null) {
            showTitle = getArguments().getBoolean(showTitleKey, true);
            showBack = getArguments().getBoolean(showBackKey, true);
        }
        presenter = new DiscoverPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_discover, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are assigned only here, so the show methods and onLoadComplete null-check them in
        // case the presenter reports before binding.
        ButterKnife.bind(this, view);

        ivDiscoverFinish.setOnClickListener(this);
        mImbSearch.setOnClickListener(this);
        mLytReload.setOnClickListener(this);

        // Pull-to-refresh and load-more are switched off. The listener's onRefresh reloads the
        // list for currentSource through the presenter's loadMore, and onLoadMore does nothing.
        mRccList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRccList.setAdapter(adapter);
        mRccList.setPullRefreshEnabled(false);
        mRccList.setLoadingMoreEnabled(false);
        mRccList.hideEmpty();
        mRccList.setLoadingListener(new TypeRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                getPresenter().loadMore(currentSource);
            }

            @Override
            public void onLoadMore() {
            }
        });
        if (showTitle) {
            view.findViewById(R.id.layout_title).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.layout_title).setVisibility(View.GONE);
        }
        if (showBack) {
            ivDiscoverFinish.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the back button's space in the title bar, so the
            // other title views keep their positions.
            ivDiscoverFinish.setVisibility(View.INVISIBLE);
        }
        // No pager hosts this page: it is shown with its view.
        onVisibleChanged(true);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        // Presenter teardown is tied to onStop, while the event subscription is released later in
        // onDestroy.
        if(getPresenter() != null){
            getPresenter().onDestroy();
        }

        super.onStop();
    }
    @Override
    public void onDestroy() {
        // Releases the CountryBean subscription taken in onCreate.
        unsubscribeEvents();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * A visible page refreshes with the current country code and logs a page visit. A hidden page
     * calls the presenter's onRetry. In this class only onViewCreated calls this method, and it
     * passes true.
     */
    public void onVisibleChanged(boolean isVisible) {

        if (isVisible) {
            getPresenter().refresh(currentSource);
            trackPageView();
        } else {
            getPresenter().onRetry();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Logs a visit each time the fragment is shown again through show/hide, without reloading
        // any data.
        if (!hidden) {
            trackPageView();
        }
    }

    @Override
    public void onClick(View v) {
        // The reload view re-requests the list for the current country code. Search is launched
        // with the type value 11.
        switch (v.getId()) {
            case R.id.iv_discover_finish:
                getActivity().finish();
                break;
            case R.id.ll_nodata_refresh:
                getPresenter().refresh(currentSource);
                break;
            case R.id.imb_search:
                SearchActivity.launchFromType(getContext(), 11);
                break;
        }
    }

    @Override
    public <T extends BaseBinder> void onItemAction(Class<T> clazz, List list, int position, Object... extra) {
        // list is the tapped binder's item list and position indexes into it; extra carries the
        // chart model for the playback charts. A banner tap opens the banner and logs a
        // discover:banner visit with the banner id and index.
        if (clazz == BannerBinder.class) {
            BannerBean bannerBean = (BannerBean) list.get(position);
            openBanner(bannerBean);
            Map<String, Object> map = new HashMap<>();
            map.put("events_id", bannerBean.id);
            map.put("index", position);
            EventLogger.getInstance().logVisit(
                    "discover:banner",
                    null,
                    null,
                    map);
        } else if (clazz == LabelBinder.class) {
            LabelBean labelBean = (LabelBean) list.get(position);
            openLabel(labelBean);
        } else if (clazz == HashtagChartBinder.class) {
            HashItemBean item = (HashItemBean) list.get(position);
            UrlRouter.INSTANCE.openUrl(getContext(), item.url);
        } else if (clazz == WorkChartBinder.class) {
            // The chart model in extra[0] supplies chartKey; without it the key becomes "~". For
            // chartKey hot the source is discover:chart_hot, which is used both in the log record
            // and as the player's source.
            String chartKey = extra.length > 0 && extra[0] instanceof DiscoverRecordings ? ((DiscoverRecordings) extra[0]).chartKey : "~";
            String source = getSourceName() + ":chart_" + chartKey;
            PlayerFacade.playList(list, position, PlayerConfig.createFromLogRecord(LogRecordBean.obtain(getCurrentPageName(), source, position)), source);
        } else if (clazz == FeaturedWorkChartBinder.class) {
            // Same playback path as the work chart, with FeaturedWorkChartModel as the expected
            // extra.
            String chartKey = extra.length > 0 && extra[0] instanceof FeaturedWorkChartModel ? ((FeaturedWorkChartModel) extra[0]).chartKey : "~";
            String source = getSourceName() + ":chart_" + chartKey;
            PlayerFacade.playList(list, position, PlayerConfig.createFromLogRecord(LogRecordBean.obtain(getCurrentPageName(), source, position)), source);
        } else if (clazz == ShareRecordingChartBinder.class) {
            // Same playback path, with ShareRecordingChartModel as the expected extra.
            String chartKey = extra.length > 0 && extra[0] instanceof ShareRecordingChartModel ? ((ShareRecordingChartModel) extra[0]).chartKey : "~";
            String source = getSourceName() + ":chart_" + chartKey;
            PlayerFacade.playList(list, position, PlayerConfig.createFromLogRecord(LogRecordBean.obtain(getCurrentPageName(), source, position)), source);
        } else if (clazz == CollabChartBinder.class) {
            // Same playback path, with CollabChartItem as the expected extra.
            String chartKey = extra.length > 0 && extra[0] instanceof CollabChartItem ? ((CollabChartItem) extra[0]).chartKey : "~";
            String source = getSourceName() + ":chart_" + chartKey;
            PlayerFacade.playList(list, position, PlayerConfig.createFromLogRecord(LogRecordBean.obtain(getCurrentPageName(), source, position)), source);
        }  else if (clazz == UserChartBinder.class) {
            // The profile opens with a log record at position 0, not at the tapped position.
            UserModel userBean = (UserModel) list.get(position);
            LogRecordBean logRecordBean = new LogRecordBean(getCurrentPageName(), getSourceName(), 0);
            ProfileNavigator.openProfile(getActivity(), userBean.userID, logRecordBean);
        } else if (clazz == FriendChartBinder.class) {
            // A position inside the list opens that friend's profile. Otherwise, for a list of 4
            // friends tapped at position 4, the find-friend link opens and an invite click is
            // logged with number 4.
            if (position < list.size()) {
                UserModel userBean = (UserModel) list.get(position);
                LogRecordBean logRecordBean = new LogRecordBean(getCurrentPageName(), getSourceName(), 0);
                ProfileNavigator.openProfile(getActivity(), userBean.userID, logRecordBean);
            } else {
                // A position past the list is the invite entry
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    String url = DeepLinks.getFindFriendUrl();
                    UrlRouter.INSTANCE.openUrl(activity, url);
                }
                Map<String, Object> map = new HashMap<>();
                map.put("number", list.size());
                EventLogger.getInstance().logClick(getCurrentPageName(), "invite", getSourceName(), map);
            }
        } else if (clazz == StarRankingChartBinder.class) {
            // The ranking charts open profiles the same way as the user chart, with a log record
            // at position 0.
            UserModel userBean = (UserModel) list.get(position);
            LogRecordBean logRecordBean = new LogRecordBean(getCurrentPageName(), getSourceName(), 0);
            ProfileNavigator.openProfile(getActivity(), userBean.userID, logRecordBean);
        } else if (clazz == WealthRankingChartBinder.class) {
            UserModel userBean = (UserModel) list.get(position);
            LogRecordBean logRecordBean = new LogRecordBean(getCurrentPageName(), getSourceName(), 0);
            ProfileNavigator.openProfile(getActivity(), userBean.userID, logRecordBean);
        } else if (clazz == TrendChartBinder.class) {
            // This branch checks list and position before reading. An image with an empty id, or
            // no attached activity, skips the detail page.
            if (list != null && list.size() > position) {
                PictureItemBean item = (PictureItemBean) list.get(position);
                FragmentActivity activity = getActivity();
                String lofterId = item.image.id;
                if (activity != null && !TextUtils.isEmpty(lofterId))
                    PictureDetailActivity.launch(activity, lofterId);
            }
        }
    }

    @Override
    public void onItemClick(ChartItem item) {
        // One log record at position 0 is shared by the routes that take one. The star and wealth
        // rankings instead pass the signed-in user's id and the value 1.
        LogRecordBean logRecordBean = new LogRecordBean(getCurrentPageName(), getSourceName(), 0);

        // The branches test instanceof in order, so an item matching more than one type takes the
        // first branch.
        if (item instanceof HashChartData) {
            UrlRouter.INSTANCE.openUrl(getContext(), item.url);
        } else if (item instanceof DiscoverRecordings) {
            ProfileNavigator.openWorkChart(getActivity(), (DiscoverRecordings) item, logRecordBean);
        } else if (item instanceof FeaturedWorkChartModel) {
            ProfileNavigator.openFeaturedWorkChart(getActivity(), (FeaturedWorkChartModel) item, logRecordBean);
        } else if (item instanceof ShareRecordingChartModel) {
            ProfileNavigator.openShareRecordingChart(getActivity(), (ShareRecordingChartModel) item, logRecordBean);
        } else if (item instanceof CollabChartItem) {
            ProfileNavigator.openCollabChart(getActivity(), (CollabChartItem) item, logRecordBean);
        } else if (item instanceof UserChartModel) {
            ProfileNavigator.openUserChart(getActivity(), (UserChartModel) item, logRecordBean);
        } else if (item instanceof StarRankingChartModel) {
            ProfileNavigator.openStarRankingChart(getActivity(), UserManager.INSTANCE.getCurrentUserId(), (StarRankingChartModel) item, 1);
        } else if (item instanceof WealthRankingChartModel) {
            ProfileNavigator.openWealthRankingChart(getActivity(), UserManager.INSTANCE.getCurrentUserId(), (WealthRankingChartModel) item, 1);
        } else if (item instanceof FriendChartData) {
            ProfileNavigator.openFriendChart(getActivity(), (FriendChartData) item, logRecordBean);
        } else if (item instanceof PictureChartModel) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                ProfileNavigator.openPictureChart(activity, (PictureChartModel) item, logRecordBean);
            }
        }
    }

    /**
     * Loading hides the list with INVISIBLE, which keeps its layout, and hides the error view with
     * GONE.
     */
    @Override
    public void showLoading() {
        if (mLytError != null) {
            mLytError.setVisibility(View.GONE);
        }

        if (mLytLoading != null) {
            mLytLoading.setVisibility(View.VISIBLE);
        }

        if (mRccList != null) {
            mRccList.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showContent() {
        if (mLytError != null) {
            mLytError.setVisibility(View.GONE);
        }

        if (mLytLoading != null) {
            mLytLoading.setVisibility(View.GONE);
        }

        if (mRccList != null) {
            mRccList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops any refresh indicator and tells the list whether more pages exist.
     */
    @Override
    public void onLoadComplete(boolean noMore) {
        if (mRccList != null) {
            mRccList.setRefreshing(false);
            mRccList.finishLoadMore(noMore);
        }
    }

    @Override
    public void showError() {
        // Error replaces both the loading view and the list; the reload view's click then calls
        // refresh again with currentSource.
        if (mLytError != null) {
            mLytError.setVisibility(View.VISIBLE);
        }

        if (mLytLoading != null) {
            mLytLoading.setVisibility(View.GONE);
        }

        if (mRccList != null) {
            mRccList.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showDiscoverList(List<ListEntity> entityList) {

        if (mLytError != null) {
            mLytError.setVisibility(View.GONE);
        }

        if (mLytLoading != null) {
            mLytLoading.setVisibility(View.GONE);
        }

        if (mRccList != null) {
            mRccList.setVisibility(View.VISIBLE);
        }

        adapter.setItems(entityList);
        adapter.notifyDataSetChanged();
    }


    /**
     * Sets the static WebViewActivity.webViewActId before routing the URL. The value stays set
     * until something else overwrites it.
     */
    private void openBanner(BannerBean bannerBean) {
        String url = bannerBean.url;
        WebViewActivity.webViewActId = bannerBean.activityId;
        UrlRouter.INSTANCE.openUrl(getActivity(), url);
    }

    /**
     * Routes the label's URL, then logs a label click carrying that URL.
     */
    private void openLabel(LabelBean labelBean) {

        String url = labelBean.url;
        UrlRouter.INSTANCE.openUrl(getActivity(), url);
        Map<String, Object> map = new HashMap<>();
        map.put("url",url);
        EventLogger.getInstance().logClick(getCurrentPageName(), "label", getSourceName(), map);

    }
    private void subscribeEvents() {
        // CountryBean events reset the presenter. This subscription uses the injected rxBus and is
        // kept in disposable. The two below use RxBus.getInstance(), deliver on the main thread
        // and are passed to addDisposable.
        disposable = rxBus.toObservable(CountryBean.class)
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object event) throws Exception {
                        onCountry((CountryBean) event);
                    }

                    public void onCountry(CountryBean countryBean) {
                        if (DiscoverFragment.this.getPresenter() != null) {
                            DiscoverFragment.this.getPresenter().reset();
                        }
                    }
                });



        addDisposable(RxBus.getInstance().toObservable(NameCodePair.class).observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<NameCodePair>) this::onCountryChanged));
        addDisposable(RxBus.getInstance().toObservable(CountryResetEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<CountryResetEvent>) this::onCountryReset));
    }

    /**
     * Remembers the code so later refreshes, reloads and resets use it, then loads that country's
     * list.
     */
    private void onCountryChanged(NameCodePair event) throws Exception {
        currentSource = event.getCode();
        presenter.loadMore(event.getCode());
    }

    /**
     * Reloads with the stored code unchanged.
     */
    private void onCountryReset(CountryResetEvent event) throws Exception {
        presenter.loadMore(currentSource);
    }
    /**
     * Assumes subscribeEvents ran, because disposable is dereferenced without a null check.
     */
    private void unsubscribeEvents() {
        if (!disposable.isDisposed())
            disposable.dispose();
    }

    /**
     * Logs a visit with only the page name and no extra fields.
     */
    private void trackPageView() {
        EventLogger.getInstance().logVisit(
                getCurrentPageName(),
                null,
                null,
                null);
    }
    public void attachPresenter(DiscoverContract.Presenter prsenter) {

    }

    public String getScreenName() {
        return "discover";
    }
}
