/*
 * Shows the live room's song queue held by RoomSongManager.LiveSongListManager. initData fills a
 * LiveSongAdapter from that list, and the fragment then listens to the manager for position
 * changes and to the adapter for pick and add actions, handling each of these on the main thread.
 * While the queue is empty, a ValueHolder event on RxBus with value 3 or 4 switches the empty view
 * between search text and add text. Tapping that view posts ValueHolder 2 or 1 back onto the bus.
 * The manager listener is added in onCreate and removed in onDestroy.
 */
package com.lorrenia.quasato.live.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.OnClick;

import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.log.source.LogSource;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.analytics.EventLogger;
import com.lorrenia.quasato.event.ValueHolder;
import com.lorrenia.quasato.fragment.BasePullRecyclerViewFragment;
import com.lorrenia.quasato.general.adapter.SongRecyclerAdapter;
import com.lorrenia.quasato.general.bean.SongList;
import com.lorrenia.quasato.general.collab.ListContract;
import com.lorrenia.quasato.general.view.recyclerview.XRecyclerView;
import com.lorrenia.quasato.live.adapter.LiveSongAdapter;
import com.lorrenia.quasato.online.effects.RoomSongManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.List;

public class LiveSongsListFragment extends BasePullRecyclerViewFragment implements LogSource, LiveSongAdapter.SongActionListener, RoomSongManager.SongPositionListener {
    private LiveSongAdapter adapter;
    /**
     * Chooses the empty-view button label and which event a tap posts; false means search mode.
     */
    private boolean isAddMode = false;
    protected ListContract.ListPresenter presenter;
    /**
     * Value of the "from" argument given to newInstance, or 0 when the fragment has no arguments.
     */
    private int sourceFrom;

    @Override
    public void setPresenter(Object obj) {
        // Any object that is not a ListContract.ListPresenter throws ClassCastException here.
        setListPresenter((ListContract.ListPresenter) obj);
    }

    public static LiveSongsListFragment newInstance(int from) {
        Bundle bundle = new Bundle();
        bundle.putInt("from", from);
        LiveSongsListFragment fragment = new LiveSongsListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.sourceFrom = bundle.getInt("from");
        }
        // Paired with removeListener in onDestroy, so the manager keeps a reference to this
        // fragment for its whole lifetime.
        RoomSongManager.LiveSongListManager.addListener(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Called from here and from onResume; reportPageOpen logs only when the page is both
        // visible and resumed, so either order of the two events logs the open.
        reportPageOpen();
    }

    @Override
    public void onResume() {
        super.onResume();
        reportPageOpen();
        if (RoomSongManager.LiveSongListManager.getSongs().isEmpty()) {
            // 8 is View.GONE: on resume the empty view starts hidden while the queue is empty, and
            // onSearchSongEvent shows it again.
            this.emptyView.setVisibility(8);
        }
    }

    private void reportPageOpen() {
        if (getUserVisibleHint() && isResumed()) {
            EventLogger.getInstance(getContext()).logEvent("sing", "open_sing_my_songs");
        }
    }

    @Override
    protected SongRecyclerAdapter<SongList.Song> getAdapter() {
        return this.adapter;
    }

    @Override
    protected ListContract.ListPresenter getPresenter() {
        return this.presenter;
    }

    @Override
    protected void initData() {
        this.adapter = new LiveSongAdapter(getContext());
        this.adapter.setActionEnabled(true);
        // Items are taken from the manager's song list at this point; later changes reach the
        // screen through notifyDataSetChanged in refreshAdapter and addSongAndRefresh.
        this.adapter.setItems(RoomSongManager.LiveSongListManager.getSongs());
        this.adapter.setActionListener(this);
        updateEmptyView();
        this.recyclerView.setPullRefreshEnabled(true);
        this.recyclerView.setLoadingMoreEnabled(false);
        this.recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A pull only ends the refresh animation at once; no data is reloaded, and
                // load-more stays disabled with an empty handler.
                LiveSongsListFragment.this.recyclerView.refreshComplete();
            }

            @Override
            public void onLoadMore() {
            }
        });
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // Every ValueHolder posted on RxBus reaches onSearchSongEvent; the subscription is handed
        // to addDisposable.
        addDisposable(RxBus.getInstance().toObservable(ValueHolder.class).subscribe((Consumer<ValueHolder>) keyWord -> {
            onSearchSongEvent(keyWord);
        }));
    }

    private void onSearchSongEvent(ValueHolder keyWord) throws Exception {
        Logger2.log(getLogTag(), "LiveSearchSongEvent");
        // Events are ignored once the queue has songs. Value 3 selects search mode and 4 selects
        // add mode; any other value keeps the current mode but still makes the empty view visible,
        // since 0 is View.VISIBLE.
        if (keyWord != null && RoomSongManager.LiveSongListManager.getSongs().isEmpty()) {
            if (keyWord.getValue() == 3) {
                this.isAddMode = false;
                updateEmptyView();
            } else if (keyWord.getValue() == 4) {
                this.isAddMode = true;
                updateEmptyView();
            }
            this.emptyView.setVisibility(0);
        }
    }

    public void setListPresenter(ListContract.ListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public String getPageName() {
        return "LiveSongsListFragment";
    }

    @Override
    public String getSourceName() {
        return "LiveSongsListFragment";
    }

    @Override
    public BasePresenter getBasePresenter() {
        return this.presenter;
    }

    @Override
    public void showItems(List list) {
        // A null list or a missing adapter leaves the current items unchanged.
        if (getAdapter() != null && list != null) {
            getAdapter().setItems(list);
        }
        Logger2.log(getLogTag(), "onDataChanged");
    }

    @Override
    public void showError(String errMsg) {
        hideLoading();
        Logger2.log(getLogTag(), "handleErrorMsg errMsg=" + errMsg);
    }

    @Override
    @OnClick
    public void reConnect() {
        if (getAdapter() != null) {
            getAdapter().setItems(RoomSongManager.LiveSongListManager.getSongs());
        }
    }

    @Override
    public void showLoading() {
        super.showLoading();
        Logger2.log(getLogTag(), "onLoadFinish");
    }

    @Override
    public void hideLoading() {
        // Only re-enables pull refresh when the list is empty; no loading indicator is hidden
        // here.
        if (getAdapter().getItemCount() <= 0) {
            this.recyclerView.setPullRefreshEnabled(true);
        }
    }

    private void updateEmptyView() {
        // Nothing happens while emptyView is null. Both modes show the same message and differ
        // only in the button label, and the click listener is reinstalled on every call.
        if (this.emptyView != null) {
            TextView refreshText = (TextView) this.emptyView.findViewById(R.id.tv_refresh);
            TextView textView = (TextView) this.emptyView.findViewById(R.id.tv_message_2);
            if (this.isAddMode) {
                textView.setText(ResourceUtils.getString(R.string.chat_songlist_tips_data));
                refreshText.setText(ResourceUtils.getString(R.string.live_addbutton));
            } else {
                textView.setText(ResourceUtils.getString(R.string.chat_songlist_tips_data));
                refreshText.setText(ResourceUtils.getString(R.string.live_serachnow));
            }
            this.emptyView.findViewById(R.id.ll_nodata_refresh).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    LiveSongsListFragment.this.onEmptyClick(view);
                }
            });
        }
    }

    private void onEmptyClick(View view) {
        if (this.isAddMode) {
            // 1 requests add and 2 requests search; the screens that receive these values handle
            // them on the bus.
            RxBus.getInstance().post(new ValueHolder(1));
        } else {
            RxBus.getInstance().post(new ValueHolder(2));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RoomSongManager.LiveSongListManager.removeListener(this);
    }

    @Override
    public void onSongPosition(String action, int position) {
        // action and position are not used; the whole list is redrawn, and scheduleDirect moves
        // that redraw onto the main thread, where adapter notifications have to run.
        AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
            @Override
            public final void run() {
                refreshAdapter();
            }
        });
    }

    private void refreshAdapter() {
        LiveSongAdapter liveSongAdapter = this.adapter;
        // The null check covers manager callbacks that arrive before initData has created the
        // adapter.
        if (liveSongAdapter != null) {
            liveSongAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSongPicked(final SongList.Song song) {
        if (song != null) {
            AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                @Override
                public final void run() {
                    finishWithSong(song);
                }
            });
        }
    }

    private void finishWithSong(SongList.Song song) {
        // Asks the manager to play the picked song with the flag false, then closes the hosting
        // activity if it is still attached.
        RoomSongManager.LiveSongListManager.playSong(song, false);
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onSongAdded(final SongList.Song song) {
        if (song != null) {
            AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                @Override
                public final void run() {
                    addSongAndRefresh(song);
                }
            });
        }
    }

    private void addSongAndRefresh(SongList.Song song) {
        // The song goes into the manager's queue first, then the adapter is redrawn so the new
        // entry shows.
        RoomSongManager.LiveSongListManager.addSong(song);
        LiveSongAdapter liveSongAdapter = this.adapter;
        if (liveSongAdapter != null) {
            liveSongAdapter.notifyDataSetChanged();
        }
    }
}
