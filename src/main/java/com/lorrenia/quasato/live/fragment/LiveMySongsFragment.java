/*
 * MySongsFragment variant used inside the live song search. It installs its own SongListPresenter
 * and sets fromRecording, registers itself as the adapter's refresh listener, and passes refresh
 * requests up to the parent SearchLiveSonglistFragment once ActionChecker passes.
 */
package com.lorrenia.quasato.live.fragment;

import com.lorrenia.quasato.adapter.MySongsRecyclerViewAdapter;
import com.lorrenia.quasato.common.check.ActionChecker;
import com.lorrenia.quasato.fragment.MySongsFragment;
import com.lorrenia.quasato.live.callback.LiveRefreshListener;
import com.lorrenia.quasato.presenter.SongListPresenter;
import com.lorrenia.quasato.search.fragment.SearchLiveSonglistFragment;

public class LiveMySongsFragment extends MySongsFragment implements LiveRefreshListener {
    public LiveMySongsFragment() {
        // Set in the constructor so the presenter exists before any lifecycle callback of the base
        // fragment uses it.
        this.presenter = new SongListPresenter(this);
        this.fromRecording = true;
    }

    @Override
    protected void initData() {
        super.initData();
        ((MySongsRecyclerViewAdapter) getAdapter()).setRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        if (!ActionChecker.check(getActivity(), false, false)) {
            return;
        }
        // The cast fails if the fragment is nested under another parent type; when there is no
        // parent, the refresh is silently dropped.
        SearchLiveSonglistFragment parent = (SearchLiveSonglistFragment) getParentFragment();
        if (parent != null) {
            parent.onRefresh();
        }
    }
}
