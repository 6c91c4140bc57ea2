/*
 * Shows lobby rooms in a two-column grid inside a pull-to-refresh layout and a content container
 * that switches between loading, warning, empty and content states. The fragment reads its mode
 * from the "type" argument and lazily creates a LobbyListPresenter2 with that mode. The presenter
 * then calls back into showItems, setRefreshing, loadAll, cancelLoad and the other contract
 * methods. showItems rebuilds the items list that the adapter was given in onCreate. RxBus events
 * either redraw single room cells in place or trigger a reload. onStart reloads when the stored
 * refresh time is more than ten minutes old.
 */
package com.lorrenia.ktvlib.fragment;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrenia.common.view.ContentContainer;
import com.lorrenia.framework.fragment.BaseActivity;
import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.log.model.LogRecordBean;
import com.lorrenia.framework.log.source.LogSource;
import com.lorrenia.framework.utils.ActivityHelper;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.NetworkUtil;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.ktvlib.ActivityJumpUtil;
import com.lorrenia.ktvlib.HistoryActivity;
import com.lorrenia.ktvlib.R;
import com.lorrenia.ktvlib.binder.RoomFeedBinder;
import com.lorrenia.ktvlib.contract.ExtendedPagingContract;
import com.lorrenia.ktvlib.contract.PagingContract;
import com.lorrenia.ktvlib.event.RoomInfoChangedEvent;
import com.lorrenia.ktvlib.event.SongLanguageInfo;
import com.lorrenia.ktvlib.parcel.FriendsPartyList;
import com.lorrenia.ktvlib.presenter.LobbyListPresenter2;
import com.lorrenia.quasato.general.binder.BaseBinder;
import com.lorrenia.quasato.general.bean.LabelKTVLanguageBean;
import com.lorrenia.quasato.general.contentlanguage.LanguagePlaceholder;
import com.lorrenia.quasato.general.utils.DialogUtils;
import com.lorrenia.quasato.general.entity.BannerEntityList;
import com.lorrenia.quasato.general.entity.LabelEntityCollection;
import com.lorrenia.quasato.general.view.recyclerview.OnItemClickListener;
import com.lorrenia.quasato.general.view.recyclerview.multitype.MultiTypeAdapter;
import com.lorrenia.quasato.general.view.recyclerview.multitype.TypeRecyclerView;
import com.lorrenia.quasato.ktv.bean.FriendsPartyBean;
import com.lorrenia.quasato.ktv.bean.LobbyPartyType;
import com.lorrenia.quasato.ktv.bean.RoomBean;
import com.lorrenia.quasato.user.UserPreferences;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the interface named ExtendedPagingContract.Presenter, yet holds its own presenter
 * object typed PagingContract.View2; calls go from this fragment into that object and come back
 * through the overridden contract methods below.
 */
public class LobbyUserListFragment extends BaseKtvFragment implements ExtendedPagingContract.Presenter, BaseBinder.ItemActionListener,
        OnItemClickListener, TypeRecyclerView.LoadingListener {

    /**
     * This and the two views below are filled by ButterKnife in onViewCreated and are null before
     * that.
     */
    @BindView(R.id.rcc_list)
    TypeRecyclerView mRccList;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.content_container)
    protected ContentContainer contentContainer;

    /**
     * The list handed to the adapter in onCreate; updateList clears and refills this same instance
     * rather than replacing it, then notifies the adapter.
     */
    private List<Object> items = new ArrayList<>();
    MultiTypeAdapter adapter = new MultiTypeAdapter();

    /**
     * Set in onStop when no items are shown; getSpanCount reads it to decide on the empty view and
     * then clears it.
     */
    protected boolean needReload = false;
    /**
     * The no-network dialog currently on screen, kept so that repeated clicks do not stack
     * dialogs; cleared when its button is pressed.
     */
    private AlertDialog dialog;

    /////// 关于binder的callback
    @Override
    public <T extends BaseBinder> void onItemAction(Class<T> binderClass, List items, int position, Object... payloads) {

    }

    @Override
    public BasePresenter getBasePresenter() {
        // Asking the fragment for its presenter is enough to build it, because ensurePresenter
        // creates it on first use.
        return ensurePresenter();
    }

    @Override
    public void retry() {

    }


    // 关于presenter的领域
    private PagingContract.View2 presenter;

    /**
     * Stores the list type under the "type" key, which onCreate copies into mode before any
     * presenter is built.
     */
    public static LobbyUserListFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        LobbyUserListFragment fragment = new LobbyUserListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Called when the fragment is created.
     * This is where the fragment configures itself.
     *
     * @param savedInstanceState saved data
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // When no arguments were set, mode keeps its inherited value.
            mode = bundle.getInt("type");

        }
        // Only RoomBean has a binder registered here; this fragment is passed to the binder as its
        // listener.
        adapter.register(RoomBean.class, new RoomFeedBinder(getContext(), this));
        adapter.setLoadMoreEnabled(false);
        // The adapter is bound to the items field before any view exists, so later updates only
        // have to change that list and notify.
        adapter.setItems(items);
        // Subscriptions are made once per fragment creation and handed to addDisposable.
        bindEvents();

    }


    /**
     * Called when the layout of this fragment is created.
     *
     * @return the layout view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View root = inflater.inflate(R.layout.fragment_ktv_lobby_user_list, container, false);
        return root;
    }

    /**
     * Called immediately after
     * {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)} has return, but before any saved state
     * has been restored in to the view.
     *
     * @param view               The View returned by
     *                           {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     * @param savedInstanceState saved data
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //注入view
        ButterKnife.bind(this, view);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        // A RoomBean cell takes one of the two columns, while any other item, or a position past
        // the end of the list, spans the full width; for example, items [String, RoomBean,
        // RoomBean] give spans 2, 1, 1.
        GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                List list = adapter.getItems();
                if (list != null && list.size() > position) {
                    if (list.get(position) instanceof RoomBean) {
                        return 1;
                    }
                }
                return 2;
            }
        };
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            // Both offsets are 5dp, converted to pixels once when the decoration is built.
            int top = dpToPx(5);
            int side = dpToPx(5);


            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int pos = parent.getChildAdapterPosition(view);
                outRect.left = side;
                outRect.right = side;
                // Only the first adapter position gets top spacing; a view being removed reports
                // NO_POSITION (-1) and falls into the zero-top branch.
                if (pos == 0) {
                    outRect.top = top;
                } else {
                    outRect.top = 0;
                }
            }
        };
        layoutManager.setSpanSizeLookup(spanSizeLookup);
        mRccList.setLayoutManager(layoutManager);
        mRccList.addItemDecoration(itemDecoration);
        mRccList.setAdapter(adapter);
        mRccList.setLoadingListener(this);
        // 关闭默认的load more 提示
        mRccList.setLoadingMoreEnabled(false);
        mRefreshLayout.setColorSchemeColors(ResourceUtils.getColor(R.color.common_base_color));
        // Swiping down and tapping the warning both end in showContent on the presenter; the
        // warning path also switches the container to loading first.
        mRefreshLayout.setOnRefreshListener(this::refreshData);
        contentContainer.setWarningClickListener(this::onWarningClick);
    }

    ///////////////// 各种交互的行为 /////////////////


    private void refreshData() {
        onRefresh();
    }

    private void onWarningClick(View v) {
        reload();
    }

    private int dpToPx(float dpVale) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVale, getResources().getDisplayMetrics());
        // Rounds up, so 5dp at a density of 1.5 gives 7.5px and becomes 8.
        return (int) Math.ceil(px);

    }


    @Override
    public void onItemClick(View view, Object item, Object... payloads) {
        // Assumes the host is a BaseActivity; when the fragment is detached this is null and the
        // click is ignored.
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity == null) {
            return;
        }
        if (item instanceof RoomBean) {
            // 在HistoryActivity的特殊处理
            if (activity instanceof HistoryActivity && activity.getIntent().getIntExtra("type", -1) == 2) {
                // Reached only inside HistoryActivity when its intent carries type 2 (a missing
                // extra reads as -1); the room then opens as a dialog, shown only while the
                // activity is alive.
                AlertDialog build = PartySingleRowFragment.createRoomDialog(activity, (RoomBean) item);
                if (build != null && !ActivityHelper.isActivityDestroyed(activity)) {
                    build.show();
                }
            } else {
                // Without a network, one non-cancelable dialog is shown; a click while it is still
                // up returns at the next line.
                if ((isAdded() && !NetworkUtil.isNetworkAvailable(activity))) {
                    if (dialog != null && dialog.isShowing()) return;
                    dialog = DialogUtils.createAlertDialog(activity,
                            "",
                            ResourceUtils.getString(R.string.party_no_network_tips),
                            ResourceUtils.getString(R.string.OK), this::onNoNetworkDialogClick
                    );
                    if (dialog != null) {
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                } else {
                    // 网络正常就跳页面
                    LogSource source = (LogSource) getActivity();
                    // The host is also cast to LogSource, and its page and source names are passed
                    // both with the jump and with the analytics event below.
                    ActivityJumpUtil.jumpToKtvRoomLegacy(activity, (RoomBean) item, LogRecordBean.obtain(source.getPageName(), source.getSourceName()));
                    // Logs the room id, online count and singer count under the keys room_id,
                    // people and queue.
                    Map<String, Object> map = new HashMap<>();
                    map.put("room_id", ((RoomBean) item).id);
                    map.put("people", ((RoomBean) item).onlineCount);
                    map.put("queue", ((RoomBean) item).singerCount);
                    EventLogger.getInstance().logEvent(source.getPageName(),
                            "room",
                            source.getSourceName(), map);
                }
            }
        }
    }

    /**
     * Dismisses and forgets the stored dialog, so the next offline click builds a new one.
     */
    private void onNoNetworkDialogClick(DialogInterface dialog, int which) {
        if (this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }

    }

    /**
     * Called when a swipe gesture triggers a refresh.
     */
    @Override
    public void onRefresh() {
        // A swipe refresh is routed to the presenter's showContent.
        ensurePresenter().showContent();
    }

    /**
     * Called when the list reaches the last item and the user should load more items.
     */
    @Override
    public void onLoadMore() {
        // Load-more from the list is routed to the presenter's showError.
        ensurePresenter().showError();
    }

    @Override
    public void setRefreshing(boolean isShowLoadingView) {
        // Stops both refresh indicators and resets the footer before choosing the list state: true
        // shows the list's empty view, false hides it.
        mRefreshLayout.setEnabled(true);
        mRefreshLayout.setRefreshing(false);
        mRccList.stopRefreshing();
        mRccList.resetFooter();

        if (isShowLoadingView) {
            mRccList.showEmpty();
        } else {
            mRccList.hideEmpty();
        }
    }

    @Override
    public void loadAll() {
        // Shows the network-error warning with a reload prompt and leaves pull-to-refresh enabled.
        mRefreshLayout.setEnabled(true);
        // 没有网络时的提示
        contentContainer.showWarning(ResourceUtils.getString(R.string.party_feed_network_error));
        contentContainer.setWarningConnectMessage(ResourceUtils.getString(R.string.party_feed_reload));


    }

    @Override
    public void cancelLoad() {
        // Unlike loadAll, this disables pull-to-refresh, so the reload link on the API-error
        // warning is the way to retry.
        mRefreshLayout.setEnabled(false);

        contentContainer.showWarning(ResourceUtils.getString(R.string.party_feed_api_error));
        contentContainer.setWarningConnectMessage(ResourceUtils.getString(R.string.party_feed_reload));
    }

    public void updateEmptyView(boolean isEmpty) {
        // Does nothing when isEmpty is false; the friends message is set only in QUERY_FRIENDS
        // mode, and other modes keep the container's existing empty text.
        if (isEmpty) {
            mRefreshLayout.setEnabled(true);
            if (this.mode == LobbyPartyType.QUERY_FRIENDS.getType()) {
                contentContainer.setEmptyViewMsg(ResourceUtils.getString(R.string.party_lobby_fllowing_no_content));
            }
            contentContainer.showEmpty();
        }
    }

    public void hideLoading() {
        // Switches the container to its loading state; reload and load both rely on this.
        contentContainer.showLoading();
    }


    @Override
    public void showItems(List<Object> data) {
        // Content is shown first, and updateList may then switch the container to the empty view.
        contentContainer.showContent();
        updateList(data);
    }

    @Override
    public void refresh() {
        // Records the current time; getSpanCount compares against it and skips its automatic
        // reload for ten minutes.
        UserPreferences.UserSettings.setPartyRefreshFriendTime(System.currentTimeMillis());
    }

    public void reload() {
        hideLoading();
        ensurePresenter().showContent();
    }

    @Override
    public void load() {
        hideLoading();
    }

    /**
     * 更新list
     *
     * @param rooms 房间列表
     */
    private void updateList(List<Object> rooms) {
        // Walks the input in order. Strings are copied as items, and the first FriendsPartyList
        // expands into its entries and ends the walk. Banner, label and language objects are only
        // remembered. For example, [String, BannerEntityList, FriendsPartyList of 3] gives 4
        // items, and anything after the friends list is ignored. Earlier strings count toward
        // items.size(), so an empty friends list that follows a string is not reported as empty.
        items.clear();
        boolean foundEmpty = false;
        BannerEntityList el = null;
        LabelEntityCollection ce = null;
        LabelKTVLanguageBean labelKTVLanguageBean = null;
        for (Object room : rooms) {
            if (room instanceof String) {
                items.add(room);
            }
            if (room instanceof FriendsPartyList) {
                for (FriendsPartyBean fpe : ((FriendsPartyList) room).list) {
                    items.add(fpe);
                }
                updateEmptyView(items.size() == 0);
                foundEmpty = true;
                break;
            } else {
                if (room instanceof BannerEntityList) {
                    el = (BannerEntityList) room;
                }
                if (room instanceof LabelEntityCollection) {
                    ce = (LabelEntityCollection) room;
                }
                if (room instanceof LabelKTVLanguageBean) {
                    labelKTVLanguageBean = (LabelKTVLanguageBean) room;
                }
            }
        }
        // SongLanguageInfo is posted only when all three objects were seen before any friends
        // list.
        if (el != null && ce != null && labelKTVLanguageBean != null) {
            com.lorrenia.framework.utils.rx.RxBus.getInstance().post(new SongLanguageInfo(el, ce, labelKTVLanguageBean));
        }
        // With no FriendsPartyList in the input, the empty view is shown even if strings were
        // added.
        if (!foundEmpty) {
            updateEmptyView(true);
        }
        adapter.notifyDataSetChanged();
        // Loading more is turned on only past six items, so seven or more enable it.
        if (items.size() > 6) {
            mRccList.setLoadingMoreEnabled(true);
        } else {
            mRccList.setLoadingMoreEnabled(false);
        }

    }


    public void bindPresenter(PagingContract.View2 realPresenter) {
    }

    /**
     * Set presenter to manage data
     *
     * @param iPresenter presenter
     */
    @Override
    public void setPresenter(PagingContract.View2 iPresenter) {
        bindPresenter(iPresenter);
    }

    /**
     * Uses the mode current at the first call; later changes to mode do not reach an existing
     * presenter.
     */
    public PagingContract.View2 ensurePresenter() {
        if (presenter == null) {
            presenter = new LobbyListPresenter2(this, mode);
        }
        return presenter;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Each start runs the timed reload check.
        getSpanCount();
    }


    @Override
    public void onStop() {
        // An empty list at stop sets needReload, so the next start shows the empty view when no
        // timed reload happens.
        if (items.size() == 0) {
            this.needReload = true;
        }
        ensurePresenter().stop();
        super.onStop();
    }


    private void bindEvents() {
        // RoomInfoChangedEvent is handled on the thread that posts it, while LanguagePlaceholder
        // is moved to the main thread before touching the views.
        addDisposable(com.lorrenia.framework.utils.rx.RxBus.getInstance().toObservable(RoomInfoChangedEvent.class).
                subscribe((RoomInfoChangedEvent e) -> {
                    onRoomChanged(e);
                }, (Throwable e) -> {
                    onEventError(e);
                }));

        addDisposable(com.lorrenia.framework.utils.rx.RxBus.getInstance().toObservable(LanguagePlaceholder.class).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe((LanguagePlaceholder event) -> {
                    onLoginRefresh(event);
                }, (Throwable e) -> {
                    onEventError(e);
                }));

    }

    /////////////// 事件相关的回调 ///////////////

    private void onLoginRefresh(LanguagePlaceholder event) throws Exception {
        mRccList.setRefreshing(true);
        ensurePresenter().showContent();
    }

    /**
     * 房间内容变化的回调
     */
    private void onRoomChanged(RoomInfoChangedEvent event) throws Exception {

        // Only these seven event types pass; any other type returns before the list is scanned.
        if (event.type != 256
                && event.type != 257
                && event.type != 258
                && event.type != 259
                && event.type != 4
                && event.type != 5
                && event.type != 6
        ) return;

        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (item instanceof RoomBean) {
                RoomBean roomBean = (RoomBean) item;
                // Matches by room id, and each RoomBean with that id is updated and its position
                // redrawn.
                if (roomBean.id == event.id) {
                    int eventType = event.type;
                    // Each type copies a different set of fields from event.room; type 256 returns
                    // without redrawing and stops the scan.
                    if (eventType == 258) {
                        assert event.room != null;
                        roomBean.onlineCount = event.room.onlineCount;
                        roomBean.singerCount = event.room.singerCount;
                    } else if (eventType == 257) {
                        assert event.room != null;
                        roomBean.coverImage = event.room.coverImage;
                    } else if (eventType == 259) {
                        assert event.room != null;
                        roomBean.level = event.room.level;
                        roomBean.levelImage = event.room.levelImage;
                    } else if (eventType == 4
                            || eventType == 5
                            || eventType == 6) {
                        assert event.room != null;
                        roomBean.setGuardian(event.room.getGuardian());
                    } else if (eventType == 256) {
                        return;
                    }
                    adapter.notifyItemChanged(i);
                }
            }
        }
    }

    private void onEventError(Throwable error) throws Exception {
        // Errors from both subscriptions are only logged at debug level.
        Logger2.d("LobbyUserListFragment", error.getMessage());
    }

    @Override
    void getSpanCount() {
        long lastRefresh = UserPreferences.UserSettings.getPartyRefreshFriendTime();
        // Ten minutes is 600000 ms, so a last refresh 11 minutes ago triggers a reload, while one
        // 5 minutes ago keeps the current list and shows the empty view only if needReload was
        // set.
        if (System.currentTimeMillis() - lastRefresh > 10 * 60 * 1000) {
            mRccList.setVisibility(View.VISIBLE);
            mRccList.setRefreshing(true);
            ensurePresenter().showContent();
            contentContainer.showContent();
        } else {
            if (needReload) {
                updateEmptyView(true);
            }
        }
        // Cleared after every check, so a stored flag is used at most once.
        needReload = false;
    }


}
