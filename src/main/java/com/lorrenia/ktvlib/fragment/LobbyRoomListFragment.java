/*
 * Shows lobby rooms in a two-column grid where each RoomBean takes one column and every other row
 * spans both. The grid sits under swipe-to-refresh, next to a scroll view holding the loading,
 * empty and error overlays. The interface methods showItems, loadAll, cancelLoad and setRefreshing
 * switch between these states, and handleItems rebuilds roomItems, the one list shared by the
 * adapter and the span lookup. RxBus room-change events patch matching rows in place, and language
 * events trigger a reload. Each start reloads when the stored refresh time is over ten minutes
 * old.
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
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrenia.common.view.STLoadingView;
import com.lorrenia.framework.fragment.BaseActivity;
import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.log.model.LogRecordBean;
import com.lorrenia.framework.log.source.LogSource;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.NetworkUtil;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.ktvlib.ActivityJumpUtil;
import com.lorrenia.ktvlib.R;
import com.lorrenia.ktvlib.R2;
import com.lorrenia.ktvlib.binder.LobbyRoomBinder;
import com.lorrenia.ktvlib.contract.ExtendedPagingContract;
import com.lorrenia.ktvlib.contract.PagingContract;
import com.lorrenia.ktvlib.event.RoomInfoChangedEvent;
import com.lorrenia.ktvlib.event.SongLanguageInfo;
import com.lorrenia.ktvlib.parcel.RoomBeanList;
import com.lorrenia.ktvlib.presenter.LobbyListPresenter;
import com.lorrenia.quasato.general.bean.LabelKTVLanguageBean;
import com.lorrenia.quasato.general.binder.BaseBinder;
import com.lorrenia.quasato.general.contentlanguage.LanguagePlaceholder;
import com.lorrenia.quasato.general.utils.DialogUtils;
import com.lorrenia.quasato.general.entity.BannerEntityList;
import com.lorrenia.quasato.general.entity.LabelEntityCollection;
import com.lorrenia.quasato.general.view.recyclerview.OnItemClickListener;
import com.lorrenia.quasato.general.view.recyclerview.multitype.MultiTypeAdapter;
import com.lorrenia.quasato.general.view.recyclerview.multitype.TypeRecyclerView;
import com.lorrenia.quasato.ktv.bean.RoomBean;
import com.lorrenia.quasato.user.UserPreferences;
import com.lorrenia.quasato.user.tourist.LoginStatusHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LobbyRoomListFragment extends BaseKtvFragment
        implements ExtendedPagingContract.Presenter, BaseBinder.ItemActionListener, OnItemClickListener, TypeRecyclerView.LoadingListener {
    @BindView(R2.id.rcc_list)
    protected TypeRecyclerView mRccList;
    @BindView(R2.id.lyt_loading)
    protected STLoadingView lytLoading;
    @BindView(R2.id.lyt_error)
    protected View mLytError;
    @BindView(R2.id.tv_message_1)
    protected View mNetError;
    @BindView(R2.id.tv_message_no_content)
    protected View mEmptyContent;
    @BindView(R2.id.tv_message_server_error)
    protected View mServerError;
    @BindView(R2.id.ll_nodata_refresh)
    View mNoContentRefresh;
    @BindView(R2.id.ns_view)
    NestedScrollView mNestedScrollView;
    @BindView(R2.id.refresh_layout)
    SwipeRefreshLayout mRefreshLayout;

    /**
     * Created on the first getPresenter call from this fragment and mode; read it only through
     * getPresenter so it is never null.
     */
    private PagingContract.View2 presenter;
    /**
     * Backing list for both the adapter and the span lookup; handleItems clears and refills it in
     * place, so the adapter keeps holding the same instance.
     */
    private List<Object> roomItems = new ArrayList<>();
    MultiTypeAdapter adapter = new MultiTypeAdapter();
    /**
     * Set in onStop when the list is empty, read by getSpanCount on the next start, which clears
     * it on either branch.
     */
    private boolean needsReload = false;
    /**
     * The no-network dialog on screen, if any, kept so a second room tap does not stack another
     * dialog; dismissNetworkDialog clears it.
     */
    private AlertDialog networkDialog;

    public LobbyRoomListFragment() {
    }

    /**
     * Only route that sets the "type" argument; onCreate copies it into mode, which is handed to
     * the presenter and checked in joinRoom and logVocalPartyPage.
     */
    public static LobbyRoomListFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);

        LobbyRoomListFragment fragment = new LobbyRoomListFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, mode keeps its inherited value.
        if (args != null) {
            this.mode = args.getInt("type");
        }
        // The binder gets this fragment as its item action listener; events are registered here,
        // once per fragment instance rather than once per created view.
        adapter.register(RoomBean.class, new LobbyRoomBinder(getContext(), this));
        adapter.setHasStableIds(false);
        adapter.setItems(roomItems);
        registerEvents();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ktv_lobby_base, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // Two spans per row; the span lookup and the decoration below both assume this count of 2.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A position takes one column only when it lies inside roomItems and holds a
                // RoomBean; positions past the end of roomItems, or holding other items such as
                // Strings, take the full row.
                if (roomItems != null && roomItems.size() != 0 && position < roomItems.size()
                        && position != roomItems.size() + 1
                        && roomItems.get(position) instanceof RoomBean) {
                    return 1;
                }
                return 2;
            }
        };

        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {

            // Sizes are computed once when the decoration is built, rounded up by dpToPx.
            private int spacing = dpToPx(5);
            private int noSpacing = dpToPx(0);

            @Override
            public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
                // Example: roomItems of a String followed by two RoomBeans puts only the String's
                // full-width row in span group 0, so the two rooms in group 1 get no top gap.
                int childAdapterPositions = parent.getChildAdapterPosition(view);
                int spanIndex = ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
                // The column comes from the span index. The left column gets 5dp on the left, the
                // right column gets 5dp on the right.
                if (spanIndex == 0) {
                    rect.right = noSpacing;
                    rect.left = spacing;
                } else {
                    rect.left = noSpacing;
                    rect.right = spacing;
                }
                // In right-to-left layouts span 0 sits on the right, so swapping the side offsets
                // keeps the 5dp gap on the outer edge.
                if (ResourceUtils.isRtl()) {
                    int temp = rect.left;
                    rect.left = rect.right;
                    rect.right = temp;
                }
                // Only the first grid row gets the 12dp top gap.
                if (childAdapterPositions != RecyclerView.NO_POSITION
                        && spanSizeLookup.getSpanGroupIndex(childAdapterPositions, 2) == 0) {
                    //设置顶部
                    rect.top = dpToPx(12);
                }
            }
        };
        manager.setSpanSizeLookup(spanSizeLookup);
        this.mRccList.setLayoutManager(manager);
        this.mRccList.addItemDecoration(itemDecoration);
        this.mRccList.setAdapter(adapter);
        // This fragment receives the list's onRefresh and onLoadMore callbacks.
        this.mRccList.setLoadingListener(this);
        // Load more stays off until handleItems finds more than six items.
        this.mRccList.setLoadingMoreEnabled(false);

        mRefreshLayout.setColorSchemeColors(ResourceUtils.getColor(R.color.common_base_color));
        // A swipe-down takes the same path as a list pull: onRefresh, then the presenter's
        // showContent.
        mRefreshLayout.setOnRefreshListener(() -> {
            refreshData();
        });
    }

    private void refreshData() {
        onRefresh();
    }

    private int dpToPx(float dp) {
        // Rounds up so a fractional size never shrinks; at density 1.5, 5dp gives 7.5 px and
        // becomes 8.
        return (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    @Override
    public BasePresenter getBasePresenter() {
        return getPresenter();
    }

    @Override
    public void setPresenter(PagingContract.View2 presenter) {
        attachPresenter(presenter);
    }

    public void attachPresenter(PagingContract.View2 view2) {

    }

    @Override
    public <T extends BaseBinder> void onItemAction(Class<T> clazz, List items, int position, Object... payloads) {

    }

    @Override
    public void refresh() {
        // Stores the current time; getSpanCount compares against it on each start to decide
        // whether the list is stale.
        UserPreferences.INSTANCE.setPartyRefreshHotTime(System.currentTimeMillis());
    }

    @Override
    public void retry() {
        // Only switches to the loading overlay; no request is made here.
        showLoading();
    }

    @Override
    public void load() {

    }

    @Override
    public void onItemClick(View view, Object model, Object... payload) {
        // The cast assumes the host is a BaseActivity; a fragment with no activity returns early.
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity == null) {
            return;
        }
        if (model instanceof RoomBean) {
            // When offline only one dialog is kept on screen, and taps while it shows are ignored.
            if (isAdded() && !NetworkUtil.isNetworkAvailable(activity)) {
                if (networkDialog != null && networkDialog.isShowing()) {
                    return;
                }
                networkDialog = DialogUtils.showOneButtonDialog(activity, "",
                        ResourceUtils.getString(R.string.party_no_network_tips),
                        ResourceUtils.getString(R.string.OK),
                        (dialog, which) -> {
                            dismissNetworkDialog(dialog, which);
                        });
                if (networkDialog != null) {
                    // Not cancelable, so the OK button, through dismissNetworkDialog, is the only
                    // way out and always clears networkDialog.
                    networkDialog.setCancelable(false);
                    networkDialog.show();
                }
            } else {
                // The emitted flag goes to joinRoom, which opens the room only when it is true.
                new LoginStatusHelper(getContext()).requireLogin(false, null).subscribe(aBoolean -> {
                    joinRoom(model, activity, aBoolean);
                });
            }
        }
    }

    private void dismissNetworkDialog(DialogInterface dialog, int which) {
        if (networkDialog != null) {
            networkDialog.dismiss();
            networkDialog = null;
        }
    }

    /**
     * The host activity must also implement LogSource or the cast below throws; its page and
     * source names tag both the room jump and the "room" event, which carries the room id, online
     * count and singer count.
     */
    private void joinRoom(Object model, BaseActivity activity, Boolean ignored) throws Exception {

        if (ignored) {
            // In mode 1 the room's sourceType is overwritten with 101 before the jump.
            if (mode == 1) {
                ((RoomBean) model).sourceType = 101;
            }
            LogSource source = (LogSource) getActivity();
            RoomBean roomBean = (RoomBean) model;
            ActivityJumpUtil.jumpToKtvRoomLegacy(activity, roomBean, LogRecordBean.obtain(source.getPageName(), source.getSourceName()));
            logVocalPartyPage();
            Map<String, Object> extraData = new HashMap<>();
            extraData.put("room_id", roomBean.id);
            extraData.put("people", roomBean.onlineCount);
            extraData.put("queue", roomBean.singerCount);
            EventLogger.getInstance().log(source.getPageName(), "room", source.getSourceName(),
                    extraData);
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads through the presenter's showContent.
        getPresenter().showContent();
    }

    @Override
    public void onLoadMore() {
        // Reaching the list end calls the presenter's showError.
        getPresenter().showError();
    }

    @Override
    public void setRefreshing(boolean showEmpty) {
        // Ends both refresh indicators and resets the footer; showEmpty true shows the list's own
        // empty view, false hides it.
        mRefreshLayout.setEnabled(true);
        mRefreshLayout.setRefreshing(false);
        this.mRccList.stopRefreshing();
        mRccList.resetFooter();
        if (showEmpty) {
            this.mRccList.showEmpty();
        } else {
            this.mRccList.hideEmpty();
        }
    }

    /**
     * Shows the mNetError message with the refresh button hidden and swipe-to-refresh left
     * enabled.
     */
    @Override
    public void loadAll() {
        mRefreshLayout.setEnabled(true);
        mNestedScrollView.setVisibility(View.VISIBLE);
        mLytError.setVisibility(View.VISIBLE);
        mNetError.setVisibility(View.VISIBLE);
        mNoContentRefresh.setVisibility(View.GONE);
        mServerError.setVisibility(View.GONE);
        mEmptyContent.setVisibility(View.GONE);
        mRccList.setVisibility(View.INVISIBLE);
        lytLoading.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the server-error message with the refresh button visible and disables
     * swipe-to-refresh, so the button, handled by clickRefresh, is the retry path.
     */
    @Override
    public void cancelLoad() {
        mRefreshLayout.setEnabled(false);
        mNestedScrollView.setVisibility(View.VISIBLE);
        mLytError.setVisibility(View.VISIBLE);
        mServerError.setVisibility(View.VISIBLE);
        mNoContentRefresh.setVisibility(View.VISIBLE);
        mNetError.setVisibility(View.GONE);
        mEmptyContent.setVisibility(View.GONE);
        mRccList.setVisibility(View.INVISIBLE);
        lytLoading.setVisibility(View.INVISIBLE);
    }

    /**
     * Only shows the empty overlay; false changes nothing, and a later state method such as
     * showItems replaces it.
     */
    public void showEmpty(boolean show) {
        if (show) {
            mRefreshLayout.setEnabled(true);
            mNestedScrollView.setVisibility(View.VISIBLE);
            mLytError.setVisibility(View.VISIBLE);
            mEmptyContent.setVisibility(View.VISIBLE);
            mNoContentRefresh.setVisibility(View.GONE);
            mNetError.setVisibility(View.GONE);
            mServerError.setVisibility(View.GONE);
            mRccList.setVisibility(View.INVISIBLE);
            lytLoading.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Keeps the scroll view but hides the error block and the list, leaving the spinner; the
     * messages inside the error block keep their visibility.
     */
    public void showLoading() {
        mNestedScrollView.setVisibility(View.VISIBLE);
        mLytError.setVisibility(View.GONE);
        lytLoading.setVisibility(View.VISIBLE);
        mRccList.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showItems(List<Object> items) {
        mNestedScrollView.setVisibility(View.INVISIBLE);
        lytLoading.setVisibility(View.INVISIBLE);
        mRccList.setVisibility(View.VISIBLE);
        handleItems(items);
    }

    @OnClick({R2.id.ll_nodata_refresh})
    public void clickRefresh(View view) {
        showLoading();
        getPresenter().showContent();
    }

    private void handleItems(List<Object> items) {
        // Only String items and the rooms of the first RoomBeanList are kept; the scan stops at
        // that list, so anything after it, Strings included, is dropped.
        roomItems.clear();
        BannerEntityList bl = null;
        LabelEntityCollection le = null;
        LabelKTVLanguageBean ktvLanguageBean = null;
        boolean hasMusicData = false;
        for (Object item : items) {
            if (item instanceof String) {
                roomItems.add(item);
            }
            // Example: [String, RoomBeanList of 6 rooms, String] gives roomItems of 7, the first
            // String plus 6 rooms; the trailing String is never read.
            if (item instanceof RoomBeanList) {
                List<RoomBean> beans = ((RoomBeanList) item).list;
                for (RoomBean bean : beans) {
                    roomItems.add(bean);
                }
                // An empty room list after a String leaves size 1, so showEmpty(false) leaves the
                // view unchanged.
                showEmpty(roomItems.size() == 0);
                hasMusicData = true;
                break;
            } else {
                if (item instanceof BannerEntityList) {
                    bl = (BannerEntityList) item;
                }
                if (item instanceof LabelEntityCollection) {
                    le = (LabelEntityCollection) item;
                }
                if (item instanceof LabelKTVLanguageBean) {
                    ktvLanguageBean = (LabelKTVLanguageBean) item;
                }
            }
        }
        // Banner, label and language data reach RxBus only when all three appear before the
        // RoomBeanList; otherwise nothing is posted.
        if (bl != null && le != null && ktvLanguageBean != null) {
            RxBus.getInstance().post(new SongLanguageInfo(bl, le, ktvLanguageBean));
        }
        if (!hasMusicData) {
            //如果没点歌数据，则为此页面没有数据，显示emptyView
            showEmpty(true);
        }
        // Full rebind because the contents were replaced in place.
        adapter.notifyDataSetChanged();
        // The threshold counts Strings too: the 7-item example above enables load more, while 6
        // rooms alone do not.
        if (roomItems.size() > 6) {
            this.mRccList.setLoadingMoreEnabled(true);
        } else {
            this.mRccList.setLoadingMoreEnabled(false);
        }
    }


    public PagingContract.View2 getPresenter() {
        if (presenter == null) {
            // Needs mode, so the first call must come after onCreate has read the arguments.
            presenter = new LobbyListPresenter(this, mode);
        }
        return presenter;
    }

    @Override
    public void onStop() {
        // An empty list at stop marks the page to show its empty state on the next start.
        if (roomItems.size() == 0) {
            //如果当前列表长度为零，说明暂无数据， 界面为空， 在返回当前界面的时候要刷新
            needsReload = true;
        }
        // The presenter is stopped before the superclass stop.
        getPresenter().stop();
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        // On each start, getSpanCount chooses between reloading and restoring the empty state.
        getSpanCount();
    }

    private void registerEvents() {
        subscribeRoomUpdates();
        // Language events are observed on the main thread because onUserEvent touches views.
        addDisposable(RxBus.getInstance().toObservable(LanguagePlaceholder.class).observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::onUserEvent
                )
        );
    }

    private void onRoomUpdate(RoomInfoChangedEvent event) throws Exception {
        // Only these seven types are handled and others are ignored; every RoomBean with the
        // event's id is updated, not just the first, and each such row is redrawn.
        switch (event.type) {
            case 256:
            case 257:
            case 258:
            case 259:
            case 4:
            case 5:
            case 6:
                for (int i = 0; i < roomItems.size(); i++) {
                    Object item = roomItems.get(i);
                    if (!(item instanceof RoomBean)) {
                        continue;
                    }
                    RoomBean roomBean = (RoomBean) item;
                    if (roomBean.id == event.id) {
                        switch (event.type) {
                            case 256:
                                // Type 256 swaps in event.room itself, so later updates act on
                                // that new object.
                                roomItems.set(i, event.room);
                                break;
                            case 257:
                                // With assertions off, the Java default, a null event.room throws
                                // at the field read instead; either error ends the subscription
                                // and reaches onEventError.
                                assert event.room != null;
                                roomBean.coverImage = event.room.coverImage;
                                break;
                            case 258:
                                assert event.room != null;
                                roomBean.onlineCount = event.room.onlineCount;
                                roomBean.singerCount = event.room.singerCount;
                                break;
                            case 259:
                                assert event.room != null;
                                roomBean.level = event.room.level;
                                roomBean.levelImage = event.room.levelImage;
                                break;
                            // Types 4, 5 and 6 fall through to the same guardian copy.
                            case 4:

                            case 5:

                            case 6:
                                assert event.room != null;
                                roomBean.setGuardian(event.room.getGuardian());
                                break;
                        }
                        adapter.notifyItemChanged(i);
                    }
                }
        }
    }

    /**
     * An exception thrown from onRoomUpdate ends the RxBus subscription, which is why this handler
     * logs the message and subscribes again.
     */
    private void onEventError(Throwable throwable) throws Exception {
        Logger2.d("LobbyRoomListFragment", throwable.getMessage());
        // Subscribe again so later room updates keep arriving.
        subscribeRoomUpdates();
    }

    private void subscribeRoomUpdates() {
        // Each call adds a new subscription: once from registerEvents and once more after each
        // error.
        addDisposable(RxBus.getInstance().toObservable(RoomInfoChangedEvent.class)
                .subscribe(
                        this::onRoomUpdate,
                        this::onEventError
                ));
    }

    private void onUserEvent(LanguagePlaceholder mutableKtvEvent) throws Exception {
        // Shows the list's refresh indicator, then reloads; the event's own contents are not read.
        mRccList.setRefreshing(true);
        getPresenter().showContent();
    }

    @Override
    void getSpanCount() {

        long refreshTimes = UserPreferences.INSTANCE.getPartyRefreshHotTime();
        // More than 600,000 ms (10 × 60 × 1000, ten minutes) since refresh() stored the time
        // reloads the list; e.g. a time stored 11 minutes ago reloads, while one stored 5 minutes
        // ago only runs the empty check.
        if (System.currentTimeMillis() - refreshTimes > 10 * 60 * 1000) {
            mNestedScrollView.setVisibility(View.INVISIBLE);
            mRccList.setVisibility(View.VISIBLE);
            mRccList.setRefreshing(true);
            getPresenter().showContent();
        } else {

            // A page that stopped empty shows the empty overlay rather than reloading when under
            // ten minutes.
            if (needsReload) {
                showEmpty(true);
            }
        }
        // Cleared on both branches, so the empty state is restored at most once per empty stop.
        needsReload = false;

    }

    private void logVocalPartyPage() {
        // Only mode 6 logs the vocal party page; a logging failure is printed and does not undo
        // the room jump already started.
        if (this.mode != 6) {
            return;
        }
        try {
            EventLogger.getInstance().log("vocal_party", "vocal_party_page", "", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
