/*
 * Shows the current user's KTV rooms grouped by role: an owner list in the layout plus a
 * three-page pager holding the co-owner, admin and lead-singer lists. onCreate builds one item
 * list and one adapter per role key, and onViewCreated builds the matching views, so the maps
 * share the keys "owner", "co_owner", "admin" and "lead_singer". A lazily created MyRoomsPresenter
 * loads data and calls back through the CreatableContract methods: create, cancel, loadConfig and
 * setCount switch the content container's state, submitForm replaces one role's items, and
 * setDraft ends that list's refresh. RoomInfoChangedEvent messages on RxBus patch matching rooms
 * in place. When showType is 0, a cached or freshly loaded room owned by the user triggers a join
 * request that then finishes the host activity.
 */
package com.lorrenia.ktvlib.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.reflect.TypeToken;
import com.lorrenia.common.view.ContentContainer;
import com.lorrenia.framework.fragment.BaseActivity;
import com.lorrenia.framework.fragment.BaseFragment3;
import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.log.model.LogRecordBean;
import com.lorrenia.framework.route.AppRouter;
import com.lorrenia.framework.utils.ActivityHelper;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.NetworkUtil;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.StringUtils;
import com.lorrenia.framework.utils.rx.CacheStore;
import com.lorrenia.framework.utils.rx.EmptyObserver;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.framework.utils.rx.RxCache;
import com.lorrenia.ktvlib.ActivityJumpUtil;
import com.lorrenia.ktvlib.R;
import com.lorrenia.ktvlib.binder.HorizontalRoomBinder;
import com.lorrenia.ktvlib.binder.KtvRoomBinder;
import com.lorrenia.ktvlib.binder.RoomBinder;
import com.lorrenia.ktvlib.binder.RoomsEmptyBinder;
import com.lorrenia.ktvlib.contract.CreatableContract;
import com.lorrenia.ktvlib.event.RoomInfoChangedEvent;
import com.lorrenia.ktvlib.presenter.MyRoomsPresenter;
import com.lorrenia.live.config.AppConfig;
import com.lorrenia.quasato.general.utils.DialogUtils;
import com.lorrenia.quasato.general.view.NoScrollViewPager;
import com.lorrenia.quasato.general.view.recyclerview.ItemLongClickListener;
import com.lorrenia.quasato.general.view.recyclerview.OnItemClickListener;
import com.lorrenia.quasato.general.view.recyclerview.multitype.MultiTypeAdapter;
import com.lorrenia.quasato.general.view.recyclerview.multitype.TypeRecyclerView;
import com.lorrenia.quasato.ktv.bean.CreatableBean;
import com.lorrenia.quasato.ktv.bean.EmptyBean;
import com.lorrenia.quasato.ktv.bean.RoomBean;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.user.tourist.LoginStatusHelper;
import com.lorrenia.voicex.RoomJoinRequester;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoomsFragment extends BaseFragment3 implements CreatableContract.Presenter, OnItemClickListener, ItemLongClickListener {

    /**
     * Item lists per role key. Each is the list handed to its adapter's setItems in onCreate, and
     * submitForm and onRoomUpdate change it in place before notifying that adapter.
     */
    Map<String, List<Object>> roomsByType = new HashMap<>();
    /**
     * Adapters under the same keys as roomsByType; onRoomUpdate uses the list's key to find the
     * adapter to notify.
     */
    Map<String, MultiTypeAdapter> adaptersByType = new HashMap<>();
    /**
     * Filled in onViewCreated, so setDraft can only find a list once the view has been created.
     */
    Map<String, TypeRecyclerView> listsByType = new HashMap<>();
    @BindView(R.id.rv_owners)
    TypeRecyclerView mRccOwners;
    @BindView(R.id.vtb_my_rooms_tabs)
    SlidingTabLayout mVtbPager;
    @BindView(R.id.vp_my_rooms_pager)
    NoScrollViewPager mVpgPager;
    @BindView(R.id.ll_my_rooms_tab_container)
    View mTabContainer;

    /**
     * The three pager pages, inflated in onViewCreated and added to the pager by
     * TabPagerAdapter.instantiateItem.
     */
    TypeRecyclerView coOwnerList;
    TypeRecyclerView adminList;
    TypeRecyclerView leadSingerList;

    @BindView(R.id.ll_my_rooms_titlebar)
    View mTitleBar;
    @BindView(R.id.img_backward)
    ImageView mImgBackward;
    @BindView(R.id.txt_title)
    TextView mTxtTitle;
    @BindView(R.id.img_search)
    ImageView mImgSearch;
    @BindView(R.id.cc_my_rooms_warning)
    ContentContainer contentContainer;
    @BindView(R.id.ll_owners)
    View mLytOwners;
    @BindView(R.id.ll_my_rooms_content)
    View mLytContent;

    /**
     * Latest value from showCreatable; clickSearch reads its coinCost to decide whether a coin
     * prompt comes before the login check.
     */
    CreatableBean creatableInfo;
    /**
     * Kept so that repeated taps while offline show a single dialog; onNoNetworkDismiss clears it.
     */
    private AlertDialog noNetworkDialog;
    /**
     * Set when submitForm receives a non-empty co_owner list, and reset each time the view is
     * created; it picks which pager page submitForm selects.
     */
    private boolean coOwnerLoaded = false;

    private CreatableContract.View2 presenter;

    /**
     * Read from the "key_show_type" argument. 1 shows the title bar with the admin list title and
     * gives the admin placeholder a tip; 0 turns on the cached-room and auto-entry paths.
     */
    private int showType = 0;
    /**
     * Set when the cached room belongs to the current user, so cacheOwnerRoom does not send a
     * second join request when fresh data for the same room arrives.
     */
    private boolean hasOwnRoom = false;

    /**
     * The base fragment reaches the presenter through here, so the first call may create it.
     */
    @Override
    public BasePresenter getBasePresenter() {
        return getPresenter();
    }

    @Override
    public void setPresenter(CreatableContract.View2 presenter) {
        this.attachPresenter(presenter);
    }


    /**
     * Creates MyRoomsPresenter bound to this fragment on first use; every listener and lifecycle
     * hook goes through this method, so each fragment instance has one presenter.
     */
    public CreatableContract.View2 getPresenter() {
        if (presenter == null) {
            presenter = new MyRoomsPresenter(this);
        }
        return presenter;
    }

    public void attachPresenter(CreatableContract.View2 presenter) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();

        // owner rooms
        List<Object> ownerRooms = new ArrayList<>();
        MultiTypeAdapter ownerAdapter = new MultiTypeAdapter();
        ownerAdapter.register(RoomBean.class, new RoomBinder(context, this, this));
        ownerAdapter.setItems(ownerRooms);

        roomsByType.put("owner", ownerRooms);
        adaptersByType.put("owner", ownerAdapter);

        // co-owner rooms
        List<Object> coOwnerRooms = new ArrayList<>();
        MultiTypeAdapter coOwnerAdapter = new MultiTypeAdapter();
        coOwnerAdapter.register(EmptyBean.class, new RoomsEmptyBinder());
        coOwnerAdapter.register(RoomBean.class, new KtvRoomBinder(context, this, this));
        coOwnerAdapter.setItems(coOwnerRooms);

        roomsByType.put("co_owner", coOwnerRooms);
        adaptersByType.put("co_owner", coOwnerAdapter);

        // admin rooms
        List<Object> adminRooms = new ArrayList<>();
        MultiTypeAdapter adminAdapter = new MultiTypeAdapter();
        adminAdapter.register(EmptyBean.class, new RoomsEmptyBinder());
        adminAdapter.register(RoomBean.class, new HorizontalRoomBinder(context, this, this));
        adminAdapter.setItems(adminRooms);

        roomsByType.put("admin", adminRooms);
        adaptersByType.put("admin", adminAdapter);

        // lead singer rooms
        List<Object> leadSingerRooms = new ArrayList<>();
        MultiTypeAdapter leadSingerAdapter = new MultiTypeAdapter();
        leadSingerAdapter.register(EmptyBean.class, new RoomsEmptyBinder());
        leadSingerAdapter.register(RoomBean.class, new KtvRoomBinder(context, this, this));
        leadSingerAdapter.setItems(leadSingerRooms);
        leadSingerAdapter.setItems(leadSingerRooms);

        roomsByType.put("lead_singer", leadSingerRooms);
        adaptersByType.put("lead_singer", leadSingerAdapter);

        // Subscribing in onCreate means room change events patch the item lists even before the
        // view is built.
        subscribeRoomUpdates();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ktv_rooms, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        Bundle bundle = getArguments();
        if (bundle != null) {
            showType = bundle.getInt("key_show_type", 0);
        }

        if (showType == 1) { // 仅仅显示房管的房间列表
            mTxtTitle.setText(R.string.ktvlib_room_admin_list_title);
            mTitleBar.setVisibility(View.VISIBLE);
        } else {
            mTxtTitle.setText("");
            mTitleBar.setVisibility(View.GONE);
        }

        coOwnerLoaded = false;
        mImgSearch.setVisibility(View.INVISIBLE);
        mImgSearch.setImageResource(R.drawable.icon_circle_append);

        LayoutInflater lf = LayoutInflater.from(getContext());
        // Inflated with the pager as parent only for layout params and not attached;
        // TabPagerAdapter adds it when the page is instantiated.
        coOwnerList = (TypeRecyclerView) lf.inflate(R.layout.layout_ktv_rooms_affiliate, mVpgPager, false);

        coOwnerList.setAdapter(adaptersByType.get("co_owner"));
        coOwnerList.setPullRefreshEnabled(false);
        // A refresh asks the presenter to reload only the co_owner role; load-more passes the same
        // key to showCreateError.
        coOwnerList.setLoadingListener(new TypeRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                getPresenter().showCreated("co_owner");
            }

            @Override
            public void onLoadMore() {
                getPresenter().showCreateError("co_owner");
            }
        });
        listsByType.put("co_owner", coOwnerList);
        coOwnerList.setAdapter(adaptersByType.get("co_owner"));
        coOwnerList.setPullRefreshEnabled(false);
        coOwnerList.setLoadingMoreEnabled(false);
        coOwnerList.hideEmpty();

        adminList = (TypeRecyclerView) lf.inflate(R.layout.layout_ktv_rooms_affiliate, mVpgPager, false);
        adminList.setAdapter(adaptersByType.get("admin"));
        adminList.setPullRefreshEnabled(false);
        adminList.setLoadingListener(new TypeRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                getPresenter().showCreated("admin");
            }

            @Override
            public void onLoadMore() {
                getPresenter().showCreateError("admin");
            }
        });
        listsByType.put("admin", adminList);

        leadSingerList = (TypeRecyclerView) lf.inflate(R.layout.layout_ktv_rooms_affiliate, mVpgPager, false);
        leadSingerList.setAdapter(adaptersByType.get("lead_singer"));
        leadSingerList.setPullRefreshEnabled(false);
        leadSingerList.setLoadingListener(new TypeRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                getPresenter().showCreated("lead_singer");
            }

            @Override
            public void onLoadMore() {
                getPresenter().showCreateError("lead_singer");
            }
        });
        listsByType.put("lead_singer", leadSingerList);

        // The owner list sits directly in the layout rather than in the pager, with paging and its
        // empty view turned off.
        mRccOwners.setAdapter(adaptersByType.get("owner"));
        mRccOwners.setPullRefreshEnabled(false);
        mRccOwners.setLoadingMoreEnabled(false);
        mRccOwners.hideEmpty();
        listsByType.put("owner", mRccOwners);

        mVpgPager.setAdapter(new TabPagerAdapter());
        // Bound after the pager adapter is set, so the tab titles come from
        // TabPagerAdapter.getPageTitle.
        mVtbPager.setViewPager(mVpgPager);
        // Page 1 is the admin list in both layout directions, since RTL maps it to 2 - 1 = 1.
        mVpgPager.setCurrentItem(1);

        mVtbPager.setVisibility(View.GONE);
        mTabContainer.setVisibility(View.GONE);

        contentContainer.setWarningClickListener(RoomsFragment.this::onWarningClick);
        mVpgPager.setScroll(false);

        // Only showType 0 reads the cached owner room, so the admin-only view never auto-enters a
        // room.
        if (showType == 0) {
            loadCachedRooms();
        }
    }

    @Override
    public void onLazyLoad(boolean isInit) {
        // the user's rooms load when the page is first seen
        if (isInit) {
            getPresenter().start();
        }
    }

    private void onWarningClick(View view) {
        clickRefresh();
    }

    /**
     * Reads the RoomBean that cacheOwnerRoom saved under "my_room_cache", delivers it on the main
     * thread, and passes errors to ignoreError, so a missing or unreadable cache simply leaves the
     * normal load to run.
     */
    private void loadCachedRooms() {
        Type type = new TypeToken<RoomBean>() {
        }.getType();
        addDisposable(RxCache.<RoomBean>readCacheSafe("my_room_cache", type)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onCachedRoomLoaded, RoomsFragment::ignoreError));
    }

    /**
     * Only a room whose creatorId equals the current user id, parsed to a long, counts. A cached
     * room created by anyone else is ignored, and hasOwnRoom stays false.
     */
    private void onCachedRoomLoaded(RoomBean cachedRoom) throws Exception {
        if (cachedRoom != null) {
            long uid = cachedRoom.creatorId;
            long myUid = StringUtils.toLong(UserManager.INSTANCE.getCurrentUserId());

            if (uid == myUid) {
                hasOwnRoom = true;
                checkRoomEntry(cachedRoom);
            }
        }
    }

    /**
     * The host is cast to BaseActivity for the page and source names in the log record, so it must
     * be one. Any value the join request emits finishes the activity through onRoomEntryChecked,
     * whatever the boolean says.
     */
    private void checkRoomEntry(RoomBean room) {
        BaseActivity activity = (BaseActivity) getActivity();
        RoomJoinRequester requester = new RoomJoinRequester(activity);
        addDisposable(requester.requestJoinRoom(room, LogRecordBean.obtain(activity.getPageName(), activity.getSourceName()), null, null)
                .subscribe(this::onRoomEntryChecked));
    }

    private void onRoomEntryChecked(Boolean autoEnter) throws Exception {
        finishActivity();
    }

    @Override
    public void onStop() {
        // The presenter is stopped before the base class handles onStop.
        getPresenter().stop();
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one onLoginChecked passes to startBuildForResult. On return,
        // whatever the result code, the presenter reloads with a null type.
        if (requestCode == 1) {
            getPresenter().showCreated(null);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void create() {
        contentContainer.showLoading();
    }

    @Override
    public void setDraft(String type, boolean empty) {
        contentContainer.showContent();
        TypeRecyclerView list = listsByType.get(type);
        list.stopRefreshing();
        list.resetFooter();
        if (empty) {
            list.showEmpty();
        } else {
            list.hideEmpty();
        }
    }

    @Override
    public void cancel() {
        contentContainer.showContent();
    }

    @Override
    public void loadConfig() {
        contentContainer.setWarningConnectMessage(this.getString(R.string.party_feed_reload));
        contentContainer.showNetworkError(this.getString(R.string.party_feed_network_error));
    }

    @Override
    public void setCount(int count) {
        contentContainer.setWarningConnectMessage(this.getString(R.string.party_feed_reload));
        contentContainer.showApiError(ResourceUtils.getString(R.string.party_feed_api_error));
    }

    @Override
    public void showCreatable(CreatableBean info) {
        creatableInfo = info;
        mImgSearch.setVisibility(View.INVISIBLE);
    }

    @Override
    public void submitForm(String type, Map<String, List<Object>> assets) {
        if (showType == 0 && adminList != null) {
            adminList.setVisibility(View.GONE);
        }
        // The list is cleared and refilled rather than replaced, because the adapter holds this
        // same list object.
        roomsByType.get(type).clear();
        roomsByType.get(type).addAll(assets.get(type));
        if (assets.get(type).size() > 0) {
            switch (type) {
                case "owner":
                    mLytOwners.setVisibility(View.VISIBLE);
                    break;
                case "co_owner":
                    coOwnerLoaded = true;
                    break;
                default:
                    if (mVpgPager.getAdapter() != null && mVpgPager.getAdapter().getCount() != 0) {
                        if (ResourceUtils.isRtl()) {
                            mVpgPager.setCurrentItem(mVpgPager.getAdapter().getCount() - 1);
                        } else {
                            mVpgPager.setCurrentItem(mVpgPager.getAdapter().getCount() - 2);
                        }
                    }
                    break;
            }
            // With three pages, a loaded co_owner list selects 3 - 3 = 0 in LTR. In RTL it selects
            // 3 - 1 = 2, which instantiateItem maps to 2 - 2 = 0. Both are the co-owner page.
            if (coOwnerLoaded) {
                if (mVpgPager.getAdapter() != null && mVpgPager.getAdapter().getCount() != 0) {
                    if (ResourceUtils.isRtl()) {
                        mVpgPager.setCurrentItem(mVpgPager.getAdapter().getCount() - 1);
                    } else {
                        mVpgPager.setCurrentItem(mVpgPager.getAdapter().getCount() - 3);
                    }
                }
            } else {
                mVpgPager.setCurrentItem(mVpgPager.getAdapter().getCount() - 2);
            }
        } else {
            // Placeholders are EmptyBean rows drawn by RoomsEmptyBinder. The owner adapter has no
            // such binder, so an empty owner result hides the owner section instead.
            switch (type) {
                case "owner":
                    mLytOwners.setVisibility(View.GONE);
                    break;
                case "co_owner":
                    roomsByType.get(type).add(new EmptyBean(getString(R.string.party_myroom_tip_not_co_owner)));
                    break;
                case "admin":
                    if (1 == showType) {
                        roomsByType.get(type).add(new EmptyBean(getString(R.string.party_myroom_tip_not_admin)));
                    } else {
                        // An empty tip still adds a row, so the admin list keeps a placeholder
                        // item outside the admin-only view.
                        roomsByType.get(type).add(new EmptyBean(""));
                    }
                    break;
                case "lead_singer":
                    roomsByType.get(type).add(new EmptyBean(getString(R.string.party_myroom_tip_not_broad)));
                    break;
            }
        }

        mTabContainer.setVisibility(View.GONE);
        mVtbPager.setVisibility(View.VISIBLE);

        adaptersByType.get(type).notifyDataSetChanged();
        mLytOwners.setVisibility(View.GONE);
        // Page 1 is the admin list in both layout directions.
        mVpgPager.setCurrentItem(1);

        // Runs after the lists are updated, and may finish the activity.
        cacheOwnerRoom(type, assets);
    }

    /**
     * Acts only for the owner role when showType is 0. If the first owner item is a RoomBean, it
     * is saved under "my_room_cache" without waiting for the result and joined unless the cached
     * path already joined. If the first item is something else, the activity finishes. If the list
     * is empty or missing, the login check runs and the activity finishes. Exceptions are printed
     * and not rethrown.
     */
    private void cacheOwnerRoom(String type, Map<String, List<Object>> assets) {
        // 如果是用户未选择创建房间时进入，则默认进入该创建房间。保存缓存
        if (showType == 0 && "owner".equals(type)) {
            try {
                List<Object> ownerRoomList = assets.get(type);
                if (ownerRoomList != null && !ownerRoomList.isEmpty()) {
                    Object firstObj = ownerRoomList.get(0);
                    if (firstObj instanceof RoomBean) {
                        RoomBean cachedRoom = (RoomBean) firstObj;

                        //缓存房间，下次直接进入
                        CacheStore.getInstance().saveAsync("my_room_cache", cachedRoom)
                                .subscribe(new EmptyObserver<>());

                        if (!hasOwnRoom) {
                            checkRoomEntry(cachedRoom);
                        }
                    } else {
                        // 如果没有房间，则进入自身房间时则直接关闭
                        this.finishActivity();
                    }
                } else {
                    requireLogin();
                    this.finishActivity();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @OnClick(R.id.img_backward)
    public void clickBack(View view) {
        finishActivity();
    }

    @OnClick(R.id.img_search)
    public void clickSearch(View view) {
        if (creatableInfo != null && creatableInfo.coinCost != 0) {
            showCoinsDialog(creatableInfo.coinCost);
        } else {
            requireLogin();
        }
    }

    @OnClick(R.id.cc_my_rooms_warning)
    public void clickRefresh() {
        getPresenter().showCreated(null);
        this.create();
    }

    @Override
    public void onItemClick(View view, Object item, Object... args) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null && item instanceof RoomBean) {
            // isAdded guards the availability check against a fragment that has left its activity.
            if (isAdded() && !NetworkUtil.isNetworkAvailable(activity)) {
                if (noNetworkDialog != null && noNetworkDialog.isShowing()) {
                    return;
                }

                noNetworkDialog = DialogUtils.createDialog(activity, "",
                        ResourceUtils.getString(R.string.party_no_network_tips), ResourceUtils.getString(R.string.OK),
                        RoomsFragment.this::onNoNetworkDismiss);
                if (noNetworkDialog != null) {
                    noNetworkDialog.setCancelable(false);
                    noNetworkDialog.show();
                }
            } else {
                ActivityJumpUtil.jumpToKtvRoomLegacy(getContext(), ((RoomBean) item), LogRecordBean.obtain(activity.getPageName(), activity.getSourceName()));
            }
        }
    }

    /**
     * Dismissing through the OK button clears the field, so the next offline tap can build a new
     * dialog.
     */
    private void onNoNetworkDismiss(DialogInterface dialog, int which) {
        if (noNetworkDialog != null) {
            noNetworkDialog.dismiss();
            noNetworkDialog = null;
        }
    }

    @Override
    public boolean onItemLongClick(View view, Object item, Object... args) {
        if ((item instanceof RoomBean) && com.lorrenia.config.AppConfig.INSTANCE.isDebugMode()) {
            ActivityJumpUtil.startBuild(getContext(), (RoomBean) item);
            return true;
        }
        return false;
    }

    private static void ignoreError(Throwable throwable) throws Exception {

    }

    /**
     * Errors on the stream go to logError and are only logged.
     */
    private void subscribeRoomUpdates() {
        addDisposable(RxBus.getInstance().toObservable(RoomInfoChangedEvent.class)
                .subscribe(this::onRoomUpdate, this::logError));
    }

    /**
     * For the listed event types, it scans every role list for a RoomBean whose id equals event.id
     * and patches it in place, notifying that adapter at that position. A room that appears under
     * several roles is updated in each list. Type 256 swaps in event.room itself, so later events
     * patch that new object.
     */
    private void onRoomUpdate(RoomInfoChangedEvent event) throws Exception {

        // 256-259 update single room fields, 4-6 update the guardian info
        if (event.type == 256
                || event.type == 257
                || event.type == 258
                || event.type == 259
                || event.type == 4
                || event.type == 5
                || event.type == 6) {

            for (Map.Entry<String, List<Object>> entry : roomsByType.entrySet()) {
                List<Object> roomList = entry.getValue();
                MultiTypeAdapter roomAdapter = adaptersByType.get(entry.getKey());

                for (int i = 0; i < roomList.size(); i++) {
                    Object assetObj = roomList.get(i);
                    if (assetObj instanceof RoomBean) {
                        RoomBean roomBean = (RoomBean) assetObj;
                        if (roomBean.id == event.id) {
                            switch (event.type) {
                                case 4:
                                case 5:
                                case 6:
                                    assert event.room != null;
                                    roomBean.setGuardian(event.room.getGuardian());
                                    break;
                                case 256:
                                    roomList.set(i, event.room);
                                    break;
                                case 257:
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
                                default:
                                    break;
                            }

                            roomAdapter.notifyItemChanged(i);
                        }
                    }
                }
            }
        }
    }

    private void logError(Throwable throwable) throws Exception {
        Logger2.d("RoomsFragment", throwable.getMessage());
    }


    private void showCoinsDialog(int coinCost) {
        // The cost is formatted into the message; the dialog is shown only if it was built and the
        // activity is still alive.
        FragmentActivity activity = getActivity();

        AlertDialog dialog = DialogUtils.createConfirmDialog(activity, null,
                getString(R.string.party_myroom_coins_text_v617, coinCost),
                getString(R.string.recording_dialog_continue),
                (dialog1, which) -> onCoinsConfirm(coinCost, dialog1, which),
                getString(R.string.cancle),
                (dialog1, which) -> onCoinsCancel(dialog1, which),
                null);

        if (dialog != null && ActivityHelper.isActivityAlive(activity)) {
            dialog.show();
        }
    }

    private void onCoinsConfirm(int coinCost, DialogInterface dialog, int which) {
        // A balance equal to the cost is enough. For example, a cost of 50 with a balance of 50
        // goes on to the login check, while 49 opens the not-enough dialog.
        if (AppConfig.getCoinBalance() >= coinCost) {
            requireLogin();
        } else {
            showNotEnoughCoinsDialog(coinCost);
        }
    }

    private void onCoinsCancel(DialogInterface dialog, int which) {
        // Cancelling still goes on to the login check in debug mode.
        if (com.lorrenia.config.AppConfig.INSTANCE.isDebugMode()) {
            requireLogin();
        }
    }

    private void showNotEnoughCoinsDialog(int coinCost) {
        // Same display rules as showCoinsDialog; confirming leaves for the diamonds screen.
        FragmentActivity activity = getActivity();

        AlertDialog dialog = DialogUtils.createConfirmDialog(activity, null,
                getString(R.string.party_myroom_coins_noenough, coinCost),
                getString(R.string.recording_dialog_continue),
                (dialog1, which) -> onNotEnoughConfirm(dialog1, which),
                getString(R.string.cancle),
                (dialog1, which) -> onNotEnoughCancel(dialog1, which),
                null);

        if (dialog != null && ActivityHelper.isActivityAlive(activity)) {
            dialog.show();
        }
    }

    private void onNotEnoughConfirm(DialogInterface dialog, int which) {
        AppRouter.jumpToDiamonds(getContext(), 5);
        dialog.dismiss();
    }

    private void onNotEnoughCancel(DialogInterface dialog, int which) {
        if (com.lorrenia.config.AppConfig.INSTANCE.isDebugMode()) {
            requireLogin();
        }
        dialog.dismiss();
    }

    private void requireLogin() {
        // A null activity, once the fragment is detached, skips the check. Passing the login check
        // leads to onLoginChecked.
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            LoginStatusHelper helper = new LoginStatusHelper(activity);
            helper.requireLogin(true, null)
                    .subscribe(allowed -> onLoginChecked(activity, allowed));
        }
    }

    private void onLoginChecked(BaseActivity activity, Boolean allowed) throws Exception {
        // Starts room creation with request code 1, which onActivityResult answers with a reload,
        // and logs the create_room event with the host's page and source names.
        if (allowed) {
            ActivityJumpUtil.startBuildForResult(this, 1, null);
            EventLogger.getInstance().logEvent(activity.getPageName(), "create_room", activity.getSourceName(), null);
        }
    }

    private void finishActivity() {
        // getActivity is null once the fragment is detached, and then nothing happens.
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Serves the three pre-built role lists as fixed pages. In RTL it mirrors each position with 2
     * - position, so titles and views stay paired. For example, RTL position 0 becomes index 2,
     * giving the lead-singer list and the third title. tabTitles needs at least three entries.
     */
    private class TabPagerAdapter extends PagerAdapter {
        private String[] tabTitles = ResourceUtils.getStringArray(R.array.party_myroom_tab_title);

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            int index = position;

            if (ResourceUtils.isRtl()) {
                index = 2 - index;
            }

            return tabTitles[index];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            if (ResourceUtils.isRtl()) {
                position = 2 - position;
            }

            View currentView = null;
            switch (position) {
                case 0:
                    container.addView(coOwnerList);
                    currentView = coOwnerList;
                    break;
                case 1:
                    container.addView(adminList);
                    currentView = adminList;
                    break;
                case 2:
                    container.addView(leadSingerList);
                    currentView = leadSingerList;
                    break;
            }

            return currentView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

}
