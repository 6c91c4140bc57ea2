/*
 * Shows an artist's songs in a pull-to-refresh list in one of two modes, chosen by the "TYPE"
 * argument passed to newInstance. Type 0 records its page as library:new_detail and builds its own
 * ArtistSongsPresenter if none was attached. It also turns pull-to-refresh off. Any other type
 * records library:tophits, keeps pull-to-refresh on and uses only a presenter attached through
 * setPresenter. The adapter built in initData sends row taps to the song list screen and join taps
 * to CollabJoiner, and its page and source names come from whatever RecorderFacade holds.
 */
package com.lorrenia.quasato.fragment;

import android.os.Bundle;
import android.view.View;

import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.log.source.LogSource;
import com.lorrenia.quasato.adapter.SingerSongAdapter;
import com.lorrenia.quasato.general.adapter.SongRecyclerAdapter;
import com.lorrenia.quasato.general.bean.ArtistSongs;
import com.lorrenia.quasato.general.collab.ListContract;
import com.lorrenia.quasato.presenter.ArtistSongsPresenter;
import com.lorrenia.quasato.songcache.CollabJoiner;
import com.lorrenia.quasato.util.ProfileNavigator;
import com.lorrenia.recorderinterfacelib.RecorderFacade;

public class ArtistSongsFragment extends BasePullRecyclerViewFragment implements LogSource {

    private SingerSongAdapter adapter;
    /**
     * Attached from outside through setPresenter or attachPresenter, or created in onCreate for
     * type 0 when still null; for other types it stays null unless attached.
     */
    private ListContract.ListPresenter presenter;

    public ArtistSongsFragment() {
    }

    @Override
    public void setPresenter(Object presenter) {
        // The cast throws ClassCastException if the object is not a ListContract.ListPresenter.
        attachPresenter((ListContract.ListPresenter) presenter);
    }

    /**
     * Create through this factory: onCreate and onViewCreated call getArguments() without a null
     * check and read "TYPE" with a default of 0.
     */
    public static ArtistSongsFragment newInstance(int type) {
        ArtistSongsFragment fragment = new ArtistSongsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("TYPE", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments().getInt("TYPE", 0) == 0) {
            RecorderFacade.initRecorderPage("library:new_detail", "library:new_detail", -1);
            // The null check keeps a presenter attached before onCreate instead of replacing it.
            if (presenter == null) {
                presenter = new ArtistSongsPresenter(0, this);
            }
        } else {
            RecorderFacade.initRecorderPage("library:tophits", "library:tophits", -1);
        }
    }

    @Override
    public void onVisibilityChanged(boolean hint) {
        super.onVisibilityChanged(hint);
        // Each time the page becomes visible it asks for the next batch; with no presenter nothing
        // is loaded.
        if (hint && presenter != null){
            presenter.loadMore();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sets the base class's isLoaded flag on every start.
        isLoaded = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The empty view starts hidden and only appears once showError makes it visible.
        View emptyView = recyclerView.getEmptyView();
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        if (getArguments().getInt("TYPE", 0) == 0) {
            recyclerView.setPullRefreshEnabled(false);
        } else {
            recyclerView.setPullRefreshEnabled(true);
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
        // Page and source names are read when the adapter is built, so they are whatever
        // RecorderFacade held at that moment.
        adapter = new SingerSongAdapter(getContext(), getPageName(), getSourceName(), new SingerSongAdapter.OnSongActionListener() {
            @Override
            public void onItemClick(ArtistSongs.SongListBean songListBean, int position) {
                // Opens the song list screen using the row's title and id.
                ProfileNavigator.openSongList(getContext(), songListBean.title, songListBean.id, 0);
            }

            @Override
            public void onJoinClick(ArtistSongs.SongListBean songListBean, int position) {
                // Hands the tapped row, its position and this fragment to CollabJoiner.
                CollabJoiner.join(getContext(), songListBean, position, ArtistSongsFragment.this);
            }
        });

    }

    @Override
    public void showError(String errorMessage) {
        // Only reveals the empty view; the error text is not shown.
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public String getPageName() {
        // Returns whichever page RecorderFacade currently holds rather than a fixed name, and
        // getSourceName does the same for the source.
        return RecorderFacade.getRecorderPage();
    }

    @Override
    public String getSourceName() {
        return RecorderFacade.getRecorderSource();
    }

    public void attachPresenter(ListContract.ListPresenter presenter) {
        this.presenter = presenter;
    }
}
