/*
 * Shows a room's song library in the pull-to-refresh list of BasePullRecyclerViewFragment.
 * newInstance stores the room id under "roomid"; onCreate reads it and builds a
 * JukeboxLibraryPresenter for this view, and initViews creates the LibrarySongAdapter that
 * createAdapter returns. The presenter reports back through showItems, showError and hideLoading:
 * a non-empty list replaces the adapter data, while an empty list or an error shows the no-songs
 * message.
 */
package com.lorrenia.ktvlib.fragment;

import android.os.Bundle;
import android.view.View;

import com.lorrenia.ktvlib.R;
import com.lorrenia.ktvlib.presenter.JukeboxLibraryPresenter;
import com.lorrenia.quasato.general.adapter.LibrarySongAdapter;
import com.lorrenia.quasato.general.adapter.SongRecyclerAdapter;
import com.lorrenia.quasato.general.bean.SongList;
import com.lorrenia.quasato.general.collab.ListContract;

import java.util.List;

public class RoomSongLibraryFragment extends BasePullRecyclerViewFragment {


    private ListContract.ListPresenter presenter;
    private LibrarySongAdapter                  adapter;
    private long roomId;

    /**
     * Casts to ListContract.ListPresenter, so any other type throws ClassCastException.
     */
    @Override
    public void setPresenter(Object presenter) {
        attachPresenter((ListContract.ListPresenter) presenter);
    }

    public void attachPresenter(ListContract.ListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public com.lorrenia.framework.fragment.BasePresenter getBasePresenter() {
        return presenter;
    }

    public static RoomSongLibraryFragment newInstance(long roomId) {
        RoomSongLibraryFragment fragment = new RoomSongLibraryFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("roomid", roomId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initRecyclerView();
    }

    private void initRecyclerView() {
        // Without arguments no presenter is built and roomId stays 0, so getPresenter returns null
        // unless one is attached.
        if (getArguments() != null) {
            roomId = getArguments().getLong("roomid");
            presenter = new JukeboxLibraryPresenter(this, roomId);
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        showLoadingState();
    }

    private void showLoadingState() {
    }

    @Override
    public void onResume() {
        super.onResume();
        showLoadingState();
    }


    @Override
    protected SongRecyclerAdapter<SongList.Song> createAdapter() {
        return adapter;
    }

    @Override
    protected ListContract.ListPresenter getPresenter() {
        return presenter;
    }

    @Override
    protected void initViews() {
        tvMessage1.setVisibility(View.GONE);
        tvMessage2.setText(R.string.You_have_not_song);
        tvRefresh.setText(R.string.common_reconnect);
        // createAdapter returns null until this has run.
        adapter = new LibrarySongAdapter(getActivity(), "library");
        recyclerView.setPullRefreshEnabled(true);
    }

    @Override
    public void showItems(List list) {
        // A null list is ignored; an empty one only resets the message and leaves the old adapter
        // data in place.
        if (list != null) {
            if (list.isEmpty()) {
                tvMessage2.setText(getString(R.string.You_have_not_song));
            } else {
                if (createAdapter() != null) createAdapter().setData(list);
            }
        }
    }

    @Override
    public void appendItems(List list) {

    }

    @Override
    public void showError(String msg) {
        super.showError(msg);
        tvMessage2.setText(getString(R.string.You_have_not_song));
    }

    @Override
    public void hideLoading() {
        // Pull-to-refresh is re-enabled only when the adapter holds no items.
        if(createAdapter().getItemCount() <= 0 ){
            recyclerView.setPullRefreshEnabled(true);
        }
    }
}
