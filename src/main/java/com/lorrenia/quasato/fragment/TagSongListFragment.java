/*
 * Shows the songs for one tag, with the presenter attached from outside through setPresenter or
 * attachPresenter. onCreate reads the source value and tag id from the arguments. initData builds
 * an adapter whose callbacks open a song's detail page or join the song through CollabJoiner. When
 * TagSongListActivity.isFlag1 holds for the source value, each action is also recorded as a
 * tag_result event carrying the song id, tag id, page and position. showItems replaces an empty
 * list with a tip message.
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
import com.lorrenia.quasato.activity.TagSongListActivity;
import com.lorrenia.quasato.adapter.TagSongAdapter;
import com.lorrenia.quasato.general.adapter.SongRecyclerAdapter;
import com.lorrenia.quasato.general.bean.ArtistSongs;
import com.lorrenia.quasato.general.collab.ListContract;
import com.lorrenia.quasato.songcache.CollabJoiner;
import com.lorrenia.quasato.util.ProfileNavigator;

import java.util.List;
import java.util.Map;

public class TagSongListFragment extends BasePullRecyclerViewFragment implements LogSource {

    private TagSongAdapter adapter;
    private ListContract.ListPresenter presenter;
    private String tagId;
    /**
     * Tested by TagSongListActivity.isFlag1 to decide whether clicks are recorded, and forwarded
     * to openSongDetail.
     */
    private int fromSource;

    @Override
    public void setPresenter(Object presenter) {
        // Throws ClassCastException if the object is not a ListContract.ListPresenter.
        attachPresenter(((ListContract.ListPresenter)presenter));
    }

    public static TagSongListFragment newInstance(int from, String tagId) {
        TagSongListFragment fragment = new TagSongListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("from", from);
        bundle.putString("tagId", tagId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments, fromSource stays 0 and tagId stays null.
        if (bundle != null) {
            fromSource = bundle.getInt("from");
            tagId = bundle.getString("tagId");
        }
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
        adapter = new TagSongAdapter(getContext(), new TagSongAdapter.OnSongClickListener() {
            @Override
            public void onSongClick(ArtistSongs.SongListBean songListBean, int position) {
                // Navigation happens before any logging, whatever the source value is.
                ProfileNavigator.openSongDetail(getContext(), songListBean.title, songListBean.id, fromSource);
                if (TagSongListActivity.isFlag1(fromSource)) {
                    Map<String, Object> map = new ArrayMap<>();
                    map.put("song_id", songListBean.id);
                    map.put("tag_id", tagId);
                    map.put("p_page", songListBean.getPage());
                    // Page and position come from the bean, not from the position argument.
                    map.put("pos", songListBean.getPos());
                    LogRecorder.getInstance().logEvent("tag_result", "item_song", null, map);
                }
            }

            @Override
            public void onSongSing(ArtistSongs.SongListBean songListBean, int position) {
                // The join starts before the event is logged.
                CollabJoiner.join(getContext(), songListBean, position, TagSongListFragment.this);
                if(TagSongListActivity.isFlag1(fromSource)) {
                    Map<String, Object> map = new ArrayMap<>();
                    map.put("song_id", songListBean.id);
                    map.put("tag_id", tagId);
                    map.put("p_page", songListBean.getPage());
                    map.put("pos", songListBean.getPos());
                    LogRecorder.getInstance().logEvent("tag_result", "item_song_sing", null, map);
                }

            }
        });
    }

    public void attachPresenter(ListContract.ListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showItems(List items) {
        super.showItems(items);
        // Runs after super.showItems so the count reflects the new items; it reuses the singer
        // list's empty-tip string.
        if (getAdapter() != null && getAdapter().getItemCount() == 0) {
            tvMessage1.setVisibility(View.GONE);
            tvMessage2.setVisibility(View.VISIBLE);
            tvMessage2.setText(R.string.singer_songs_empty_tip);
            layoutRefresh.setVisibility(View.GONE);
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
}
