/*
 * Shows one singer's songs, with the presenter supplied from outside through setPresenter or
 * attachPresenter rather than built here. onCreate reads the source value, singer id and source
 * playlist from the arguments, and initData builds an adapter whose callbacks open a song's detail
 * page or join a song through CollabJoiner. After each action, checks on SingerSongListActivity
 * against the source value decide which analytics events are recorded. onLazyLoad starts the
 * presenter the first time the page is seen, and showItems swaps the list for an empty-tip message
 * when no songs remain.
 */
package com.lorrenia.quasato.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.log.LogRecorder;
import com.lorrenia.framework.log.source.LogSource;
import com.lorrenia.recorderinterfacelib.RecorderFacade;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.activity.SingerSongListActivity;
import com.lorrenia.quasato.adapter.SingerSongAdapter;
import com.lorrenia.quasato.analytics.EventLogger;
import com.lorrenia.quasato.general.adapter.SongRecyclerAdapter;
import com.lorrenia.quasato.general.bean.ArtistSongs;
import com.lorrenia.quasato.general.collab.ListContract;
import com.lorrenia.quasato.songcache.CollabJoiner;
import com.lorrenia.quasato.util.ProfileNavigator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Page and source names for LogSource are both read live from RecorderFacade.
 */
public class SingerSongListFragment extends BasePullRecyclerViewFragment implements LogSource {

    private SingerSongAdapter adapter;
    private ListContract.ListPresenter presenter;
    private String singerId;
    /**
     * Tested by isFlag1, isFlag2, isFlag4 and isFlag8 to choose events, and forwarded unchanged to
     * openSongDetail.
     */
    private int fromSource;
    /**
     * Forwarded only to openSongDetail; it stays null when the argument was not given.
     */
    private String sourcePlayList;

    @Override
    public void setPresenter(Object presenter) {
        // Throws ClassCastException if the object is not a ListContract.ListPresenter.
        attachPresenter(((ListContract.ListPresenter) presenter));
    }

    public static SingerSongListFragment newInstance(int from, String singerId, String sourcePlayList) {
        SingerSongListFragment fragment = new SingerSongListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("from", from);
        bundle.putString("singerId", singerId);
        bundle.putString("source_play_list", sourcePlayList);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments the fields keep their defaults: fromSource 0, and singerId and
        // sourcePlayList null.
        if (bundle != null) {
            fromSource = bundle.getInt("from");
            singerId = bundle.getString("singerId");
            sourcePlayList = bundle.getString("source_play_list");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Cleared on every start, after super.onStart has run.
        autoRefresh = false;
    }

    @Override
    protected SongRecyclerAdapter getAdapter() {
        return adapter;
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
    protected void initData() {
        // The page and source names are read once here and passed to the adapter.
        adapter = new SingerSongAdapter(getContext(), getCurrentPageName(), getSourceName(), new SingerSongAdapter.OnSongClickListener() {
            @Override
            public void onSongClick(ArtistSongs.SongListBean songListBean, int position) {
                // Navigation happens first, whatever the source value is.
                ProfileNavigator.openSongDetail(getContext(), songListBean.title, songListBean.id, fromSource, null, sourcePlayList);
                // The flag checks are independent, so one click can log under isFlag1, isFlag2 and
                // isFlag4 together.
                if (SingerSongListActivity.isFlag1(fromSource)) {
                    Map<String, Object> map = new ArrayMap<>();
                    map.put("song_id", songListBean.id);
                    map.put("artist_id", singerId);
                    // Page and position come from the bean itself, not from the position argument.
                    map.put("p_page", songListBean.getPage());
                    map.put("pos", songListBean.getPos());
                    LogRecorder.getInstance().logEvent("artist_result", "item_song", null, map);
                    EventLogger.getInstance(QuasaToApplication.getAppContext()).logEvent("search", "click_singer_song", "singer_song_detail");
                    EventLogger.getInstance(QuasaToApplication.getAppContext()).logEvent("search", "search_song_success", "singer_song_detail");
                }
                if (SingerSongListActivity.isFlag2(fromSource)) {
                    EventLogger.getInstance(QuasaToApplication.getAppContext()).logEvent("search", "search_song_success_with_recommend");
                }
                if (SingerSongListActivity.isFlag4(fromSource)) {
                    EventLogger.getInstance(QuasaToApplication.getAppContext()).logEvent("search", "search_song_success_with_suggest_word");
                }
            }

            @Override
            public void onSongSing(ArtistSongs.SongListBean songListBean, int position) {
                // The join starts before any event is logged.
                CollabJoiner.join(getContext(), songListBean, position, SingerSongListFragment.this);
                if (SingerSongListActivity.isFlag1(fromSource)) {
                    Map<String, Object> map = new ArrayMap<>();
                    map.put("song_id", songListBean.id);
                    map.put("artist_id", singerId);
                    map.put("p_page", songListBean.getPage());
                    map.put("pos", songListBean.getPos());
                    LogRecorder.getInstance().logEvent("artist_result", "item_song_sing", null, map);

                    EventLogger.getInstance(QuasaToApplication.getAppContext()).logEvent("search", "click_singer_song", "singer_song_sing");
                    EventLogger.getInstance(QuasaToApplication.getAppContext()).logEvent("search", "search_song_success", "singer_song_sing");
                    // Nested inside the isFlag1 branch, so this event is logged only when both
                    // isFlag1 and isFlag8 hold.
                    if (SingerSongListActivity.isFlag8(fromSource)) {
                        EventLogger.getInstance(QuasaToApplication.getAppContext()).logEvent("search", "search_song_success_new", "sing");
                        Map<String, Object> source = new HashMap<>();
                        source.put("label", "sing");
                        LogRecorder.getInstance().logEvent("search_result", "search_song_success_new", null, source);
                    }
                }
                if (SingerSongListActivity.isFlag2(fromSource)) {
                    EventLogger.getInstance(QuasaToApplication.getAppContext()).logEvent("search", "search_song_success_with_recommend");
                }
                if (SingerSongListActivity.isFlag4(fromSource)) {
                    EventLogger.getInstance(QuasaToApplication.getAppContext()).logEvent("search", "search_song_success_with_suggest_word");
                }
            }
        });
    }

    public void attachPresenter(ListContract.ListPresenter presenter) {
        this.presenter = presenter;
    }

    /** The attached presenter loads the singer's songs when the page is first seen. */
    @Override
    public void onLazyLoad(boolean isInit) {
        if (isInit && presenter != null) {
            presenter.start();
        }
    }

    @Override
    public void showItems(List items) {
        super.showItems(items);
        // Checked after super.showItems so the count reflects the items just shown; an empty list
        // hides the first message and the refresh layout and shows the empty tip instead.
        if (getAdapter() != null && getAdapter().getItemCount() == 0) {
            tvMessage1.setVisibility(View.GONE);
            tvMessage2.setVisibility(View.VISIBLE);
            tvMessage2.setText(R.string.singer_songs_empty_tip);
            layoutRefresh.setVisibility(View.GONE);
            // Only under isFlag1 is the empty result logged, with the singer id as the label.
            if (SingerSongListActivity.isFlag1(fromSource))
                EventLogger.getInstance(QuasaToApplication.getAppContext()).logEvent("search", "search_singer_no_song", singerId);

        }
    }

    @Override
    public String getCurrentPageName() {
        return RecorderFacade.getRecorderPage();
    }

    @Override
    public String getSourceName() {
        return RecorderFacade.getRecorderSource();
    }

    @Override
    public void setRefreshing3(boolean refreshing) {
        super.setRefreshing3(refreshing);
        // Resets the recycler's scroll state after each change made by the base class.
        recyclerView.resetScrollState();
    }
}
