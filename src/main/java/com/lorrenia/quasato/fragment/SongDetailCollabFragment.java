/*
 * Lists the collab recordings of a song in a pull-to-refresh list, with a no-data panel whose
 * message line starts a join-collab action. A ListContract presenter is supplied through
 * setPresenter or attachPresenter; it pushes rows and states into showItems, showPage, showError
 * and the paging callbacks, and it receives loadMore and refresh in return. The host activity must
 * implement OnFragmentInteractionListener, which takes playback, selection, loading and padding
 * requests. When the presenter is a SongChartPresenter, it also supplies the selected song for
 * joining, plus a native ad that is attached to the list, resumed and released here.
 */
package com.lorrenia.quasato.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrenia.framework.fragment.BaseFragment3;
import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.state.StateManager;
import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.log.model.LogRecordBean;
import com.lorrenia.framework.log.source.LogSource;
import com.lorrenia.framework.utils.NetworkUtil;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.ScreenUtils;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.recorderinterfacelib.RecorderFacade;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.activity.SingSongDetailActivity;
import com.lorrenia.quasato.adapter.CollabAdapter;
import com.lorrenia.quasato.event.LikeEvent;
import com.lorrenia.quasato.general.adapter.SongRecyclerAdapter;
import com.lorrenia.quasato.general.bean.Recordings;
import com.lorrenia.quasato.general.collab.ListContract;
import com.lorrenia.quasato.general.view.recyclerview.XRecyclerView;
import com.lorrenia.quasato.liveinterfacelib.model.LiveRoomModel;
import com.lorrenia.quasato.online.party.RoomStateLabelHelper;
import com.lorrenia.quasato.player.PlayerConfig;
import com.lorrenia.quasato.presenter.SongChartPresenter;
import com.lorrenia.quasato.songcache.CollabJoiner;
import com.lorrenia.quasato.view.viewHolder.AdViewHolder;

import java.util.List;

public class SongDetailCollabFragment extends BaseFragment3 implements ListContract.PagedListView, AdViewHolder.OnAdCloseListener {
    @BindView(R.id.fragmentBasePullRecyclerView)
    protected XRecyclerView recyclerView;
    @BindView(R.id.layout_empty)
    protected View emptyView;
    @BindView(R.id.iv_star)
    protected ImageView ivStarIcon;
    @BindView(R.id.tv_message_1)
    protected TextView tvMessage1;
    @BindView(R.id.tv_message_2)
    protected TextView tvMessage2;
    @BindView(R.id.tv_refresh)
    protected TextView tvRefresh;
    @BindView(R.id.ll_nodata_refresh)
    protected View layoutRefresh;
    @BindView(R.id.ll_nodata_content)
    protected View layoutNoDataContent;
    @BindView(R.id.comment_nsv)
    protected NestedScrollView nestedScrollView;
    @BindDimen(R.dimen.margin_normal_80)
    int margin100;
    @BindView(R.id.layout_container_empty)
    protected FrameLayout layoutContainerEmpty;
    private CollabAdapter adapter;
    private ListContract.ListPresenter presenter;
    private OnFragmentInteractionListener fragmentListener;
    /**
     * The first scheduleEmptyRetry call clears this flag, and nothing sets it back to true.
     */
    private boolean shouldDelayEmpty = true;
    /**
     * This is set only when the host is SingSongDetailActivity, so that reConnect can also ask the
     * host to load the song; it is null after onDetach.
     */
    private SingSongDetailActivity singActivity;

    @Override
    public void setPresenter(Object presenter) {
        // The cast throws ClassCastException if the object is not a ListContract.ListPresenter.
        attachPresenter((ListContract.ListPresenter) presenter);
    }

    public static SongDetailCollabFragment newInstance() {
        return new SongDetailCollabFragment();
    }

    protected SongRecyclerAdapter getAdapter() {
        return adapter;
    }

    protected ListContract.ListPresenter getPresenter() {
        return presenter;
    }

    @Override
    public BasePresenter getBasePresenter() {
        return presenter;
    }

    /**
     * The view binding wires taps on the refresh row to this method. It asks the presenter for
     * more rows and asks the host activity to make sure the song itself is loaded; either step is
     * skipped if its target is null.
     */
    @OnClick
    public void reConnect() {
        if (getPresenter() != null) {
            getPresenter().loadMore();
        }
        if (singActivity != null) {
            singActivity.ensureSongLoaded();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base_pull_recycleview_scroll, container, false);
    }

    /**
     * This runs before the adapter exists; onViewCreated attaches the adapter afterwards.
     */
    private void setupRecyclerView() {
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setPullRefreshEnabled(true);
            recyclerView.setLoadingMoreEnabled(true);
            recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

                @Override
                public void onLoadMore() {
                    if (getPresenter() != null) {
                        getPresenter().loadMore();
                    }
                }

                @Override
                public void onRefresh() {
                    if (getPresenter() != null) {
                        getPresenter().refresh();
                    }
                }
            });
            recyclerView.setEmptyView(emptyView);
            // Only a SongChartPresenter carries a native ad, and the ad is given the list view
            // only if it already exists at this point.
            if (getBasePresenter() instanceof SongChartPresenter) {
                SongChartPresenter songChartPresenter = ((SongChartPresenter) getBasePresenter());
                if (songChartPresenter.nativeAd != null) {
                    songChartPresenter.nativeAd.setRecyclerView(recyclerView);
                }
            }
        }
    }


    private void subscribeLiveEvents(){
        // Every LiveRoomModel posted on RxBus redraws all rows through onLiveRoomUpdated,
        // whichever room the event describes.
        addDisposable(RxBus.getInstance().toObservable(LiveRoomModel.class).subscribe(this::onLiveRoomUpdated));

    }

    private void onLiveRoomUpdated(LiveRoomModel event) throws Exception {
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAdClosed(int position) {
        if (adapter != null) {
            // position counts the list header when there is one, but the data list does not. With
            // a header, position 3 removes data index 2, while position 0 is never shifted. The
            // last call passes the number of rows from targetPos to the end as a change payload: 9
            // rows left and targetPos 2 give a payload of 7.
            int targetPos = position;
            if (recyclerView.hasHeader() && targetPos > 0)
                targetPos -= 1;

            adapter.getDataList().remove(targetPos);
            adapter.notifyItemRemoved(targetPos);
            adapter.notifyItemChanged(targetPos, adapter.getItemCount() - targetPos);
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters here: the views must be bound before setup touches them, and
        // setupEmptyViewAndAdapter must create the adapter before it is set on the list.
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        setupRecyclerView();
        subscribeLiveEvents();
        setupEmptyViewAndAdapter();

        if (recyclerView != null) {
            recyclerView.setAdapter(getAdapter());
        }
    }

    protected void setupEmptyViewAndAdapter() {
        // This resets the no-data panel to a hidden state; updateEmptyView later decides which
        // parts to show.
        tvMessage2.setVisibility(View.GONE);
        tvRefresh.setText(R.string.start_collab);
        tvRefresh.setVisibility(View.GONE);
        ivStarIcon.setVisibility(View.GONE);
        tvMessage1.setVisibility(View.GONE);
        layoutRefresh.setVisibility(View.GONE);
        // The empty container is stretched to the full screen height, and the message block is
        // pinned top-centre 50 dp down. Layout params are created when a view has none.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) layoutContainerEmpty.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        layoutParams.height = ScreenUtils.getScreenHeight();
        layoutContainerEmpty.setLayoutParams(layoutParams);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutNoDataContent.getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        params.topMargin = ResourceUtils.dpToPx(50);
        layoutNoDataContent.setLayoutParams(params);
        tvMessage1.setText(R.string.song_detail_empty_tips_new_replace);
        tvMessage2.setText(R.string.song_detail_empty_tips_new_replace);

        // The fragment is passed as the adapter's ad close listener, so closing an ad row comes
        // back to onAdClosed.
        adapter = new CollabAdapter(getContext(), this);
        adapter.setOnActionListener(new CollabAdapter.OnActionListener() {
            @Override
            public void onPlayRecording(List<Recordings> recordingsList, Recordings recordings, int position) {
                if (fragmentListener != null) {
                    // The tapped recording plays within the whole list; the log record uses this
                    // page's name as both page and source, together with the row position.
                    LogRecordBean bean = LogRecordBean.obtain(getPageName(), getPageName(), position);
                    fragmentListener.onPlayListRequested(recordingsList, recordings, PlayerConfig.createFromLogRecord(bean), position, "song_detail_collab");
                }
            }

            @Override
            public void onRecordingSelected(String recordingId) {
                if (fragmentListener != null) {
                    fragmentListener.onRecordingSelected(recordingId);
                }
            }

            @Override
            public void onJoinCollab(Recordings recordings, int position) {
                // The log source reads the page and source names from StateManager each time it is
                // queried, not when it is created.
                LogSource source = new LogSource() {
                    @Override
                    public String getCurrentPageName() {
                        return StateManager.getInstance().getCurrentPageName();
                    }

                    @Override
                    public String getSourceName() {
                        return StateManager.getInstance().getSourceName();
                    }

                };
                // The recorder page is initialised before the recording and its row position are
                // handed to CollabJoiner.join.
                RecorderFacade.initRecorderPage("", getPageName(), -1);
                CollabJoiner.join(getContext(), recordings, position, source);
            }

            @Override
            public void onRoomClick(String joinToken1, String joinToken2, String invite) {
                RoomStateLabelHelper.INSTANCE.jumpToRoom(getContext(), joinToken1, joinToken2, invite);
            }

            @Override
            public Boolean isLiveEnded(String joinToken1, String joinToken2) {
                return RoomStateLabelHelper.INSTANCE.checkLiveEnded(joinToken1, joinToken2);
            }
        });
        // The message line doubles as the join button; updateEmptyView makes it unclickable while
        // the device is offline.
        tvMessage1.setOnClickListener(this::onJoinClick);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                if (getPresenter() != null) {
                    getPresenter().loadMore();
                }
            }

            @Override
            public void onRefresh() {
                if (getPresenter() != null) {
                    getPresenter().refresh();
                }
            }
        });
    }

    private void onJoinClick(View view) {
        // This joins with the song selected in a SongChartPresenter rather than with a recording
        // row, using position -1 and logging a join event. With any other presenter, or with no
        // selected song, the tap does nothing.
        if (presenter instanceof SongChartPresenter && ((SongChartPresenter) presenter).getSelectedSong() != null) {
            EventLogger.getInstance().logEvent("join", null);
            LogSource source = new LogSource() {
                @Override
                public String getCurrentPageName() {
                    return StateManager.getInstance().getCurrentPageName();
                }

                @Override
                public String getSourceName() {
                    return StateManager.getInstance().getSourceName();
                }
            };
            RecorderFacade.initRecorderPage("", getPageName(), -1);
            CollabJoiner.join(getContext(), ((SongChartPresenter) presenter).getSelectedSong(), -1, source);
        }
    }

    public void attachPresenter(ListContract.ListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The fragment throws RuntimeException when the host does not implement
        // OnFragmentInteractionListener, because playback and onPrimaryChanged dereference
        // fragmentListener.
        if (context instanceof OnFragmentInteractionListener) {
            fragmentListener = (OnFragmentInteractionListener) context;
            if (context instanceof SingSongDetailActivity) {
                singActivity = (SingSongDetailActivity) context;
            }
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        fragmentListener = null;
        singActivity = null;
        super.onDetach();
    }

    @Override
    public void appendItems(List items) {
    }

    @Override
    public void showItems(List items) {
        // A null list keeps the current rows, and the empty state is re-evaluated either way.
        if (getAdapter() != null && items != null) {
            getAdapter().setData(items);
        }
        updateEmptyState();
    }

    private void updateEmptyState() {
        // updateEmptyView(true) fills the panel first; then the list and scroll container
        // visibility is set again from the same emptiness check. An empty list also arms the
        // one-time delayed LikeEvent.
        updateEmptyView(true);
        if (getAdapter().getDataList().isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            nestedScrollView.setVisibility(View.VISIBLE);
            scheduleEmptyRetry();
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            nestedScrollView.setVisibility(View.GONE);
        }
    }

    // Runs only once per fragment instance.
    private void scheduleEmptyRetry() {
        if (shouldDelayEmpty) {
            shouldDelayEmpty = false;
            // The callback runs 1200 ms later through the empty view, and it posts the event only
            // if the fragment is still visible and resumed at that moment.
            emptyView.postDelayed(this::sendVisibleEvent, 1200);
        }
    }


    private void sendVisibleEvent() {
        if (getUserVisibleHint() && isResumed() ) {
            RxBus.getInstance().post(new LikeEvent());
        }
    }

    @Override
    public void showError(String error) {
        // This shows the same panel as an empty result, but with the API error icon, unless the
        // device is offline; the offline state takes precedence.
        updateEmptyView(false);
    }

    /**
     * When online, isEmpty only picks the icon: true shows the empty icon and false the error
     * icon. The panel appears only when the adapter has no rows; with rows, the list stays visible
     * and any error is hidden. When offline, the message becomes the no-network text and the
     * reload row, which reConnect handles, is shown.
     */
    private void updateEmptyView(boolean isEmpty) {
        if (getAdapter().getDataList().isEmpty()) {
            ivStarIcon.setVisibility(View.VISIBLE);
            tvMessage1.setVisibility(View.VISIBLE);
            tvMessage2.setVisibility(View.GONE);
            if (!NetworkUtil.isNetworkAvailable(getContext())) {
                ivStarIcon.setImageResource(R.drawable.iv_no_signal);
                tvMessage1.setText(R.string.play_err_no_network);
                tvRefresh.setText(R.string.reload);
                tvRefresh.setVisibility(View.VISIBLE);
                tvMessage1.setClickable(false);
                layoutRefresh.setVisibility(View.VISIBLE);
            } else {
                if (isEmpty) {
                    ivStarIcon.setImageResource(R.drawable.iv_empty_icon);
                } else {
                    ivStarIcon.setImageResource(R.drawable.common_icon_api_error);
                }
                tvMessage1.setClickable(true);
                tvMessage1.setText(R.string.song_detail_empty_tips_new_replace);
                tvRefresh.setVisibility(View.GONE);
                layoutRefresh.setVisibility(View.GONE);
                scheduleEmptyRetry();
            }
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            nestedScrollView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            nestedScrollView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setRefreshing3(boolean refreshing) {
        if (recyclerView != null) {
            // The flag is passed straight to setNoMore, and then the current load-more is ended.
            recyclerView.setNoMore(refreshing);
            recyclerView.loadMoreComplete();
        }
    }

    @Override
    public void onPrimaryChanged(boolean primary) {
        super.onPrimaryChanged(primary);
        // Becoming primary asks the presenter for more rows, and losing primary resumes the chart
        // ads.
        if (primary && getPresenter() != null) {
            getPresenter().loadMore();
        }
        if (presenter instanceof SongChartPresenter && !primary) {
            ((SongChartPresenter) presenter).resumeAds();
        }
        // Runs on every primary change in either direction: the collab chart has no rank bar, so
        // the host hides it (3). It requires fragmentListener to be set.
        fragmentListener.hideLoading();
        fragmentListener.updateBottomPadding(3);
    }

    @Override
    public void showEmpty() {
        // This hides the empty view and shows the list, ending any pull-to-refresh; the no-data
        // panel itself is managed by updateEmptyView.
        emptyView.setVisibility(View.GONE);
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.refreshComplete();
        }
    }

    @Override
    public void showLoading() {
        if (recyclerView != null) {
            // This only stops the pull-to-refresh indicator; no loading view is shown.
            recyclerView.setRefreshing(false);
        }
    }

    @Override
    public void showPage(List items, int page, int totalPages) {
        if (getAdapter() != null) {
            // The adapter holds the rows already (showItems); a page only refreshes them.
            getAdapter().notifyDataSetChanged();
        }
        updateEmptyState();
    }

    @Override
    public void onStop() {
        // The presenter is stopped before the base onStop runs.
        if (getPresenter() != null) {
            getPresenter().stop();
        }
        super.onStop();
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void onDestroy() {
        // The chart ads are released before the base class destroys the fragment.
        if (getPresenter() != null && getPresenter() instanceof SongChartPresenter) {
            ((SongChartPresenter) getPresenter()).releaseAds();
        }
        super.onDestroy();
    }

    /**
     * This name serves as both the page and source name in play log records, and as the recorder
     * page name.
     */
    public String getPageName() {
        return "song_detail:collab";
    }
}
