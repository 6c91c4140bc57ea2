/*
 * Shows a two-column grid of rooms loaded by QueryCollabPresenter, with loading, error and empty
 * states in a NestedScrollView laid over the list. The presenter is created lazily in getPresenter
 * and reports back through the PagingContract methods: load shows loading, showItems rebuilds the
 * list, retry shows the network error, and setRefreshing stops the refresh animations. updateList
 * flattens a RoomBeanList into the shared items list and posts SongLanguageInfo when banner, label
 * and language data all come before it. RxBus events patch single rooms in place or start a
 * reload, and onStart reloads once ten minutes have passed since the time saved in refresh.
 */
package com.lorrenia.ktvlib.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrenia.common.view.STLoadingView;
import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.log.model.LogRecordBean;
import com.lorrenia.framework.log.source.LogSource;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.ktvlib.ActivityJumpUtil;
import com.lorrenia.ktvlib.R;
import com.lorrenia.ktvlib.binder.LobbyRoomBinder;
import com.lorrenia.ktvlib.contract.PagingContract;
import com.lorrenia.ktvlib.event.RoomInfoChangedEvent;
import com.lorrenia.ktvlib.event.SongLanguageInfo;
import com.lorrenia.ktvlib.parcel.RoomBeanList;
import com.lorrenia.ktvlib.presenter.QueryCollabPresenter;
import com.lorrenia.quasato.general.bean.LabelKTVLanguageBean;
import com.lorrenia.quasato.general.binder.BaseBinder;
import com.lorrenia.quasato.general.contentlanguage.LanguagePlaceholder;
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

public class LobbyCollabFragment extends BaseKtvFragment implements PagingContract.Presenter,
    BaseBinder.ItemActionListener, OnItemClickListener, TypeRecyclerView.LoadingListener {

  private static final String TAG = "LobbyCollabFragment";
  private PagingContract.View2 presenter;
  /**
   * The adapter holds this same list (set in onCreate), so updateList changes it in place and then
   * notifies the adapter.
   */
  private List<Object> items = new ArrayList<>();
  MultiTypeAdapter adapter = new MultiTypeAdapter();
  /**
   * Set on stop when no items were loaded; getSpanCount then shows the empty state on return and
   * clears the flag.
   */
  private boolean needRefresh = false;

  @BindView(R.id.rcc_list)
  TypeRecyclerView mRccList;

  @BindView(R.id.lyt_loading)
  protected STLoadingView lytLoading;
  @BindView(R.id.lyt_error)
  protected View mLytError;
  @BindView(R.id.tv_message_1)
  protected View mNetError;
  @BindView(R.id.tv_message_no_content)
  protected View mEmptyContent;
  @BindView(R.id.ns_view)
  NestedScrollView mNestedScrollView;
  @BindView(R.id.refresh_layout)
  SwipeRefreshLayout mRefreshLayout;

  @Override
  public BasePresenter getBasePresenter() {
    return getPresenter();
  }

  @Override
  public void setPresenter(PagingContract.View2 presenter) {
    attachPresenter(presenter);
  }

  public void attachPresenter(PagingContract.View2 presenter) {

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Binder, items and event subscriptions are set in onCreate, before any view exists, so the
    // adapter is ready when onViewCreated attaches it.
    adapter.register(RoomBean.class, new LobbyRoomBinder(getContext(), this));
    adapter.setLoadMoreEnabled(false);
    adapter.setItems(items);
    subscribeEvents();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_ktv_lobby_base, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ButterKnife.bind(this, view);
    GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
    // Room cards take 1 of the 2 spans and everything else a full row; positions outside items, or
    // ones the adapter maps to a negative item index, also take 2.
    GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int position) {
        //房间条目占1格，其余占满一行
        if(items == null || items.size() == 0 || position >= items.size() || position == items.size() + 1
            || adapter.toItemIndex(position) < 0) {
          return 2;
        }
        if (items.get(adapter.toItemIndex(position)) instanceof RoomBean) {
          return 1;
        } else {
          return 2;
        }
      }
    };
    RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
      int spacing = dpToPx(5);
      int edgeSpacing = dpToPx(0);
      @Override
      public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Even adapter positions get the 5dp gap on the left and odd ones on the right, with 0 on
        // the other side; position 2, for example, gets left 5dp and right 0. The gaps swap in
        // RTL, and the top two positions get a 12dp top margin.
        int position = parent.getChildAdapterPosition(view);
        if(position % 2 == 0) {
          outRect.right = edgeSpacing;
          outRect.left = spacing;
        } else {
          outRect.left = edgeSpacing;
          outRect.right = spacing;
        }
        //RTL 布局时左右间距互换
        if (ResourceUtils.isRtl()) {
          int t = outRect.left;
          outRect.left = outRect.right;
          outRect.right = t;
        }
        if (position == 0 || position == 1) {
          outRect.top = dpToPx(12);
        }
      }
    };
    layoutManager.setSpanSizeLookup(spanSizeLookup);
    mRccList.setLayoutManager(layoutManager);
    mRccList.addItemDecoration(itemDecoration);
    mRccList.setAdapter(adapter);
    mRccList.setLoadingListener(this);
    mRefreshLayout.setColorSchemeColors(ResourceUtils.getColor(R.color.common_base_color));
    mRefreshLayout.setOnRefreshListener(this::onSwipeRefresh);
  }

  private void onSwipeRefresh() {
    onRefresh();
  }

  private int dpToPx(float dp) {
    // Rounding up keeps fractions; at density 1.5, 5dp is 7.5px and becomes 8px.
    return (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
  }

  @Override
  public void onItemClick(View target, Object item, Object... extraData) {
    if (item instanceof RoomBean) {
      // The room opens only if the login check emits true.
      new LoginStatusHelper(getActivity())
        .requireLogin(false, null)
        .subscribe(isLogin->onRoomClicked(item, isLogin));
    }
  }

  private void onRoomClicked(Object item, Boolean isLogin) throws Exception {
    if (isLogin) {
      // The host activity must implement LogSource, since its page and source names feed both the
      // room jump and the click log with room id, online count and singer count.
      LogSource logSource = ((LogSource) getActivity());
      Context context = getContext();
      RoomBean roomBean = (RoomBean) item;
      ActivityJumpUtil.jumpToKtvRoomLegacy(context, roomBean, LogRecordBean.obtain(logSource.getCurrentPageName(), logSource.getSourceName()));

      Map<String, Object> params = new HashMap<>();
      params.put("room_id", roomBean.id);
      params.put("people", roomBean.onlineCount);
      params.put("queue", roomBean.singerCount);
      EventLogger.getInstance().logClick(logSource.getCurrentPageName(),"room",logSource.getSourceName(),params);
    }
  }

  @Override
  public void onRefresh() {
    getPresenter().showContent();
  }

  @Override
  public void onLoadMore() {
    getPresenter().showError();
  }

  @Override
  public void setRefreshing(boolean refresh) {
    // Always re-enables pull-to-refresh and stops both refresh animations; the flag only chooses
    // whether the list's empty view is shown.
    mRefreshLayout.setEnabled(true);
    mRefreshLayout.setRefreshing(false);
    mRccList.stopRefreshing();
    mRccList.resetFooter();
    if (refresh){
      mRccList.showEmpty();
    } else {
      mRccList.hideEmpty();
    }
  }

  @Override
  public void retry() {
    // 加载失败
    mRefreshLayout.setEnabled(false);
    // Pull-to-refresh is disabled while the error layout shows, so the ll_nodata_refresh click
    // (clickRefresh) is how a reload is started.
    mNestedScrollView.setVisibility(View.VISIBLE);
    mLytError.setVisibility(View.VISIBLE);
    mNetError.setVisibility(View.VISIBLE);
    mEmptyContent.setVisibility(View.GONE);
    mRccList.setVisibility(View.INVISIBLE);
    lytLoading.setVisibility(View.INVISIBLE);
  }

  public void showEmptyState(boolean empty) {
    // Only true changes views; false leaves the current state as it is.
    if (empty) {
      mRefreshLayout.setEnabled(false);
      mNestedScrollView.setVisibility(View.VISIBLE);
      mLytError.setVisibility(View.VISIBLE);
      mNetError.setVisibility(View.GONE);
      mEmptyContent.setVisibility(View.VISIBLE);
      mRccList.setVisibility(View.INVISIBLE);
      lytLoading.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public void load() {
    showLoading();
  }

  public void showLoading() {
    // Leaves the refresh layout's enabled state unchanged, so after an error or empty state
    // pull-to-refresh stays off.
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
    // The list is made visible first; updateList may then hide it again through showEmptyState.
    updateList(items);
  }

  @Override
  public void refresh() {
    // 记录刷新时间
    UserPreferences.instance.setPartyRefreshCollabTime(System.currentTimeMillis());
  }

  @OnClick(R.id.ll_nodata_refresh)
  public void clickRefresh(View v) {
    showLoading();
    getPresenter().showContent();
  }

  /**
   * 更新数据
   */
  private void updateList(List<Object> items) {
    // The loop stops at the first RoomBeanList, so banner, label and language entries count only
    // if they come before it. [banner, label, language, rooms] posts SongLanguageInfo, but [rooms,
    // banner, …] does not. Strings before the room list are kept. An empty room list with no
    // earlier strings, or no room list at all, shows the empty state.
    this.items.clear();
    BannerEntityList bannerEntityList = null;
    LabelEntityCollection labelEntityCollection = null;
    LabelKTVLanguageBean labelKTVLanguageBean = null;

    boolean foundRoomList = false;
    for (Object item : items) {
      if (item instanceof String) {
        this.items.add(item);
      }
      if (item instanceof RoomBeanList) {
        RoomBeanList beanList = (RoomBeanList) item;
        for (RoomBean bean : beanList.list) {
          this.items.add(bean);
        }
        showEmptyState(this.items.size() == 0);
        foundRoomList = true;
        break;
      }
      if (item instanceof BannerEntityList) {
        bannerEntityList = (BannerEntityList) item;
      }
      if (item instanceof LabelEntityCollection) {
        labelEntityCollection = (LabelEntityCollection) item;
      }
      if (item instanceof LabelKTVLanguageBean) {
        labelKTVLanguageBean = (LabelKTVLanguageBean) item;
      }
    }
    if (bannerEntityList != null && labelEntityCollection != null && labelKTVLanguageBean != null) {
      RxBus.getInstance().post(new SongLanguageInfo(bannerEntityList, labelEntityCollection, labelKTVLanguageBean));
    }

    if (!foundRoomList) {
      showEmptyState(true);
    }
    adapter.notifyDataSetChanged();
  }



  public PagingContract.View2 getPresenter() {
    // Created lazily on first use, so calls made before the views are bound still get a presenter.
    if (presenter == null)
      presenter = new QueryCollabPresenter(this);
    return presenter;
  }

  @Override
  public void onStop() {
    // Checked before the presenter stops, so a fragment left with no data shows the empty state
    // when it comes back within the interval.
    if (items.size() == 0) {
      needRefresh = true;
    }
    getPresenter().stop();
    super.onStop();
  }

  @Override
  public void onStart() {
    super.onStart();
    // Runs on every start, so returning to the fragment may start a reload.
    getSpanCount();
  }

  @Override
  public <T extends BaseBinder> void onItemAction(Class<T> cls, List items, int action, Object... message) {

  }

  private void subscribeEvents() {
    // Room events have no observeOn and are handled on the posting thread, while language events
    // are moved to the main thread.
    addDisposable(RxBus.getInstance().toObservable(RoomInfoChangedEvent.class)
      .subscribe(this::onRoomUpdate
        , this::onError));
    addDisposable(RxBus.getInstance().toObservable(LanguagePlaceholder.class)
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(this::onRefreshEvent));
  }

  private void onRoomUpdate(RoomInfoChangedEvent event) throws Exception {
    // Only these event types are handled. For each room with a matching id, types 4–6 copy the
    // guardian, 258 copies the online and singer counts, 257 the cover, 259 the level and level
    // image, and 256 replaces the whole bean. That item's adapter position is then notified.
    if (event.type == 256
      || event.type == 257
      || event.type == 258
      || event.type == 259
      || event.type == 4
      || event.type == 5
      || event.type == 6
      ) {
      //处理更新事件,更新对应的房间信息
      for (int i = 0; i < items.size(); i++) {
        Object o = items.get(i);
        if (o instanceof RoomBean) {
          RoomBean bean = (RoomBean) o;
          // The loop keeps going after a match, so every entry with this id is updated.
          if (bean.id == event.id) {
            switch (event.type) {
              case 4:
              case 5:
              case 6:
                assert event.room != null;
                bean.setGuardian(event.room.getGuardian());
                break;
              case 258: {
                assert event.room != null;
                bean.onlineCount = event.room.onlineCount;
                bean.singerCount = event.room.singerCount;
              }
              break;
              case 257: {
                assert event.room != null;
                bean.coverImage = event.room.coverImage;
              }
              break;
              case 259: {
                assert event.room != null;
                bean.level = event.room.level;
                bean.levelImage = event.room.levelImage;
              }
              break;
              case 256: {
                items.set(i, event.room);
              }
              break;
            }
            adapter.notifyItemChanged(adapter.toAdapterPosition(i));
          }
        }
      }
    }
  }

  private void onError(Throwable error) throws Exception {
    Logger2.d(TAG, error.getMessage());
    // Subscribe again so later room updates keep arriving.
    addDisposable(RxBus.getInstance().toObservable(RoomInfoChangedEvent.class)
      .subscribe(this::onRoomUpdate
        , this::onError));
  }


  /**
   * 收到刷新事件后进行本模块刷新
   */
  private void onRefreshEvent(LanguagePlaceholder event) throws Exception {
    // The spinner is shown before the reload so the list shows progress while the presenter loads.
    mRccList.setRefreshing(true);
    getPresenter().showContent();
  }

  @Override
  void getSpanCount() {
    //刷新间隔 十分钟
    long interval = 1000 * 60 * 10L;
    // For example, a time saved 11 minutes ago (over 600000 ms) reloads, while 5 minutes ago keeps
    // the current list.
    long time = UserPreferences.instance.getPartyRefreshCollabTime();
    if (System.currentTimeMillis() - time > interval) {
      mNestedScrollView.setVisibility(View.INVISIBLE);
      mRccList.setVisibility(View.VISIBLE);
      mRccList.setRefreshing(true);
      getPresenter().showContent();
    } else {
      //离开时没有数据，回来时直接显示空页面
      if (needRefresh) {
        showEmptyState(true);
      }
    }
    // Cleared in both branches, so the empty state shows at most once per stop with no data.
    needRefresh = false;
  }
}
