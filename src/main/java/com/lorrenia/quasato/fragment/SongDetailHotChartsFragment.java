/*
 * Shows one song chart in a pull-to-refresh list and reports the user's own place on it to the
 * host activity. The presenter delivers the rows through showItems and then the user's RankDetail
 * through appendItems; showItems clears the kept detail first so a reload doesn't keep the last
 * load's place. showRankBar is the one point that talks to the host's bar, and it acts only while
 * the fragment is attached and resumed, so onVisibilityChanged calls it again when the chart comes
 * into view. Whether the chart is daily or all-time is read from the adapter's rows, which decides
 * both the bar's chart type and the play log page.
 */
package com.lorrenia.quasato.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindDimen;
import butterknife.BindView;

import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.log.model.LogRecordBean;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.bean.MoreBean;
import com.lorrenia.quasato.bean.RankDetail;
import com.lorrenia.quasato.bean.RankTitleBean;
import com.lorrenia.quasato.general.adapter.BaseRecyclerAdapter;
import com.lorrenia.quasato.general.bean.Recordings;
import com.lorrenia.quasato.general.collab.ListContract;
import com.lorrenia.quasato.online.party.RoomStateLabelHelper;
import com.lorrenia.quasato.player.PlayerConfig;
import com.lorrenia.quasato.user.model.UserRoomModel;
import com.lorrenia.quasato.view.viewHolder.NewSongDetailHotChartsViewHolder;
import com.lorrenia.quasato.view.viewHolder.SongDetailRankViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A song's daily or all-time chart: section titles, the ranked recordings (a tap opens one, its
 * recording part plays the chart from it) and an expand row under the friends' recordings. The
 * current user's own place on the chart goes to the host's rank bar while this chart is shown.
 * The presenter comes from the pager through setPresenter, and the host context must implement
 * OnFragmentInteractionListener.
 */
public class SongDetailHotChartsFragment extends BasePullRecyclerViewFragment<Object> {

    @BindView(R.id.comment_nsv)
    protected NestedScrollView nestedScrollView;
    @BindView(R.id.layout_container_empty)
    protected FrameLayout layoutContainerEmpty;
    /**
     * Bottom padding of the empty tip; an eighth of it is also the expand row's top and bottom
     * padding.
     */
    @BindDimen(R.dimen.margin_normal_80)
    int margin100;

    /**
     * Null until set, so onVisibilityChanged and onStop check it before use; getPresenter and
     * getBasePresenter hand out this same object.
     */
    private ListContract.ListPresenter presenter;
    /**
     * Set in onAttach and cleared in onDetach; row taps and the rank bar do nothing while it is
     * null.
     */
    private OnFragmentInteractionListener listener;
    /**
     * Created in initData; getAdapter returns null before that.
     */
    private ChartAdapter adapter;
    /** The user's own place on this chart, from the last load (null: not on it). */
    private RankDetail rankDetail;

    public static SongDetailHotChartsFragment newInstance() {
        return new SongDetailHotChartsFragment();
    }

    @Override
    public void setPresenter(ListContract.ListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected ListContract.ListPresenter getPresenter() {
        return presenter;
    }

    @Override
    public BasePresenter getBasePresenter() {
        return presenter;
    }

    @Override
    protected BaseRecyclerAdapter<Object> getAdapter() {
        return adapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base_pull_recycleview_scroll, container, false);
    }

    @Override
    protected void initData() {
        // Only the second message stays, as the empty tip padded at the bottom by margin100; the
        // refresh and scroll containers are hidden.
        ivStarIcon.setVisibility(View.GONE);
        tvMessage1.setVisibility(View.GONE);
        tvMessage2.setPadding(0, 0, 0, margin100);
        tvMessage2.setText(R.string.song_detail_empty_tips);
        layoutRefresh.setVisibility(View.GONE);
        nestedScrollView.setVisibility(View.GONE);
        adapter = new ChartAdapter(getContext());
    }

    @Override
    public void showItems(List<Object> items) {
        super.showItems(items);
        // The host's loading indicator is hidden once rows arrive.
        if (listener != null) {
            listener.hideLoading();
        }
        // A new load brings its own rank detail, if the user is on the chart.
        rankDetail = null;
        showRankBar();
    }

    /**
     * The presenter appends the chart's rank detail (the user's own place) after the rows.
     */
    @Override
    public void appendItems(List<Object> items) {
        if (items == null) {
            return;
        }
        // Only RankDetail items are kept; if several arrive the last wins, and no item is added to
        // the list here.
        for (Object item : items) {
            if (item instanceof RankDetail) {
                rankDetail = (RankDetail) item;
            }
        }
        showRankBar();
    }

    @Override
    public void setRefreshing3(boolean refreshing) {
        // The flag goes straight to setNoMore, and the load-more state is closed either way;
        // without a bound list nothing happens.
        if (recyclerView != null) {
            recyclerView.setNoMore(refreshing);
            recyclerView.loadMoreComplete();
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // Each time the chart is shown it reloads from its first page, and the rank bar shows
        // this chart's rank (the other chart may have shown its own).
        if (visible) {
            if (getPresenter() != null) {
                getPresenter().loadMore();
            }
            showRankBar();
        }
    }

    private void showRankBar() {
        // Calls that arrive while not resumed are dropped, not queued.
        if (listener == null || !isResumed()) {
            return;
        }
        if (rankDetail != null) {
            // updateBottomPadding gets 1 while the bar is shown; with no detail the bar is hidden
            // instead.
            listener.showRankDetail(rankDetail, chartType());
            listener.updateBottomPadding(1);
        } else {
            listener.hideBottomBar();
        }
    }

    /**
     * 0 for the daily chart, 1 for the all-time chart: only the daily chart's title row carries
     * the time of its next ranking.
     */
    private int chartType() {
        // Example: a list holding a title whose showTime is true gives 0; a list whose titles all
        // have it false, or an empty or missing adapter, gives 1.
        if (adapter != null) {
            for (Object item : adapter.getDataList()) {
                if (item instanceof RankTitleBean && ((RankTitleBean) item).showTime) {
                    return 0;
                }
            }
        }
        return 1;
    }

    private String getLogPage() {
        // So a daily chart logs as song_detail:daily and an all-time one as song_detail:total.
        return chartType() == 0 ? "song_detail:daily" : "song_detail:total";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context without the interface throws at once rather than failing on a
        // later callback.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        // Cleared so that taps and showRankBar stop reaching the detached host.
        listener = null;
        super.onDetach();
    }

    @Override
    public void onStop() {
        // The presenter is stopped on every onStop, if one was set.
        if (getPresenter() != null) {
            getPresenter().stop();
        }
        super.onStop();
    }

    /**
     * The chart's rows: RankTitleBean titles, Recordings and the MoreBean expand row. Other items
     * (none come from the presenter) get an empty row.
     */
    private class ChartAdapter extends BaseRecyclerAdapter<Object> {
        private static final int TYPE_RECORDING = 0;
        private static final int TYPE_TITLE = 1;
        private static final int TYPE_MORE = 2;

        ChartAdapter(Context context) {
            super(context);
        }

        @Override
        public int getItemCount() {
            return getDataList().size();
        }

        @Override
        public int getItemViewType(int position) {
            // Any row that is neither a title nor a MoreBean is given the recording type.
            Object item = getDataList().get(position);
            if (item instanceof RankTitleBean) {
                return TYPE_TITLE;
            } else if (item instanceof MoreBean) {
                return TYPE_MORE;
            }
            return TYPE_RECORDING;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == TYPE_TITLE) {
                return new SongDetailRankViewHolder(inflater.inflate(R.layout.item_song_detail_rank_title, parent, false));
            } else if (viewType == TYPE_MORE) {
                // The expand row is a centred TextView built in code, padded top and bottom by an
                // eighth of margin100.
                TextView more = new TextView(parent.getContext());
                more.setPadding(0, margin100 / 8, 0, margin100 / 8);
                more.setGravity(android.view.Gravity.CENTER);
                return new RecyclerView.ViewHolder(more) {
                };
            }
            // Listeners are set once per holder and look up the row at tap time through the
            // holder's current position, so a recycled holder acts on the row it now shows.
            NewSongDetailHotChartsViewHolder holder = new NewSongDetailHotChartsViewHolder(
                    inflater.inflate(R.layout.item_song_detail_hot_charts, parent, false));
            holder.itemView.setOnClickListener(v -> {
                // A tap on the row opens the recording by id; rows without a recording do nothing.
                Recordings item = recordingAt(holder.getAdapterPosition());
                if (listener != null && item != null && item.recording != null) {
                    listener.onRecordingSelected(item.recording.id);
                }
            });
            // The recording area plays the list instead of opening the detail.
            holder.llRecording.setOnClickListener(v -> playFrom(holder.getAdapterPosition()));
            holder.roomStateLabel.setOnClickListener(v -> {
                Recordings item = recordingAt(holder.getAdapterPosition());
                // The room label jumps to the singer's room only when the row's user has one.
                if (item != null && item.user != null && item.user.room != null) {
                    UserRoomModel room = item.user.room;
                    RoomStateLabelHelper.INSTANCE.jumpToRoom(v.getContext(), room.roomType, room.roomId, item.user.userID);
                }
            });
            return holder;
        }

        private Recordings recordingAt(int row) {
            // the list's rows count its refresh header first
            int position = recyclerView.getDataPosition(row);
            // A mapped position outside the data, or a row that is not a recording, yields null so
            // the tap handlers ignore the tap.
            if (position < 0 || position >= getDataList().size()) {
                return null;
            }
            Object item = getDataList().get(position);
            return item instanceof Recordings ? (Recordings) item : null;
        }

        /**
         * Plays the chart's recordings (titles and the expand row left out) from the tapped one.
         */
        private void playFrom(int position) {
            Recordings item = recordingAt(position);
            if (listener == null || item == null) {
                return;
            }
            // Example: rows [title, A, B, more, C] give the list [A, B, C], and a tap on C plays
            // from index 2.
            List<Recordings> recordings = new ArrayList<>();
            for (Object row : getDataList()) {
                if (row instanceof Recordings) {
                    recordings.add((Recordings) row);
                }
            }
            int index = recordings.indexOf(item);
            String page = getLogPage();
            // The log page is both the record's page and its source, with the index as position;
            // the play list gets the same name with ':' replaced by '_', e.g. song_detail_daily.
            PlayerConfig config = PlayerConfig.createFromLogRecord(LogRecordBean.obtain(page, page, index));
            listener.onPlayListRequested(recordings, item, config, index, page.replace(':', '_'));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            Object row = getDataList().get(position);
            // Rows are bound by holder class; the expand row is matched by its data because its
            // holder is a plain ViewHolder.
            if (viewHolder instanceof SongDetailRankViewHolder) {
                SongDetailRankViewHolder holder = (SongDetailRankViewHolder) viewHolder;
                RankTitleBean title = (RankTitleBean) row;
                holder.txtSongRankTitle.setText(title.title);
                // flDailyRank is shown only for a title with showTime, the same flag chartType
                // reads.
                holder.flDailyRank.setVisibility(title.showTime ? View.VISIBLE : View.GONE);
            } else if (viewHolder instanceof NewSongDetailHotChartsViewHolder) {
                bindRecording((NewSongDetailHotChartsViewHolder) viewHolder, (Recordings) row);
            } else if (row instanceof MoreBean) {
                ((TextView) viewHolder.itemView).setText(((MoreBean) row).text);
            }
        }

        private void bindRecording(NewSongDetailHotChartsViewHolder holder, Recordings item) {
            // The rank text is the number itself; user and recording fields are filled only when
            // present.
            holder.itemHotChartsRankTv.setText(String.valueOf(item.singSongRank));
            if (item.user != null) {
                holder.itemHotChartsHeadIv.loadAvatar(item.user.avatar, null, null, null);
                holder.itemHotChartsAuthorTv.setUserName(item.user.stageName, item.user.userLevel, item.user.vipLevel);
            }
            if (item.recording != null) {
                holder.txtSongGrade.setText(item.recording.grade);
                holder.txtPlayNum.setText(String.valueOf(item.recording.views));
            }
            UserRoomModel room = item.user != null ? item.user.room : null;
            // ended is null with no room or no room type, so only a room that checkLiveEnded
            // reports as not ended (FALSE) shows the label; null and TRUE hide it.
            Boolean ended = room == null || TextUtils.isEmpty(room.roomType)
                    ? null : RoomStateLabelHelper.INSTANCE.checkLiveEnded(room.roomType, room.roomId);
            if (Boolean.FALSE.equals(ended)) {
                holder.roomStateLabel.setVisibility(View.VISIBLE);
                holder.roomStateLabel.bindRoomState(room.roomType, !room.isShow);
            } else {
                holder.roomStateLabel.setVisibility(View.GONE);
            }
        }
    }
}
