/*
 * Reads the song type and content type from the arguments in initData, builds the presenter and
 * adapter from them, and hands both to the pull-to-refresh base list through getAdapter and
 * getPresenter. Loading waits until the page is seen: onStart turns the presenter's auto load off,
 * and onLazyLoad asks for the first page. Page-open events are tried from both setUserVisibleHint
 * and onResume, and logPageOpen logs only when the page is both visible and resumed.
 */
package com.lorrenia.quasato.fragment;

import android.os.Bundle;

import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.quasato.adapter.SingSongAdapter;
import com.lorrenia.quasato.analytics.EventLogger;
import com.lorrenia.quasato.general.adapter.SongRecyclerAdapter;
import com.lorrenia.quasato.general.collab.ListContract;
import com.lorrenia.quasato.presenter.SongListPresenter2;

/**
 * 按类型（免费/VIP）和内容类型（最新/最热）展示的歌曲列表 fragment
 */

public class SingSongListFragment extends BasePullRecyclerViewFragment {

    private SingSongAdapter adapter;
    private SongListPresenter2 presenter;
    /**
     * Values 1 and 2 pick the free or VIP event names in logPageOpen; any other value, including
     * the 0 kept when arguments are missing, logs nothing.
     */
    private int songType = 0;
    private int contentType = 0;

    public SingSongListFragment() {
    }

    public static SingSongListFragment newInstance(int type, int contentType) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putInt("contentType", contentType);
        SingSongListFragment fragment = new SingSongListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility may change before or after the fragment resumes, so both callbacks try to log
        // and logPageOpen decides.
        logPageOpen();
    }

    @Override
    public void onResume() {
        super.onResume();
        logPageOpen();
    }

    private void logPageOpen() {
        // For example, swiping to this page while it is already resumed logs here, while a hidden
        // page that resumes does not.
        if (getUserVisibleHint() && isResumed()) {
            // For example, songType 1 with contentType 2 logs open_sing_free_new, and contentType
            // 0 logs no event at all.
            if (songType == 1) {
                if (contentType == 2) {
                    EventLogger.getInstance(getContext()).logEvent("sing", "open_sing_free_new");
                } else if (contentType == 1) {
                    EventLogger.getInstance(getContext()).logEvent("sing", "open_sing_free_hot");
                }
            } else if (songType == 2) {
                if (contentType == 2) {
                    EventLogger.getInstance(getContext()).logEvent("sing", "open_sing_vip_new");
                } else if (contentType == 1) {
                    EventLogger.getInstance(getContext()).logEvent("sing", "open_sing_vip_hot");
                }
            }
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

    /**
     * The presenter is always built in initData from the arguments, so a presenter passed in here
     * is ignored.
     */
    @Override
    public void setPresenter(Object presenter) {
    }

    @Override
    public BasePresenter getBasePresenter() {
        return presenter;
    }

    @Override
    protected void initData() {
        Bundle data = getArguments();
        // Without arguments, presenter and adapter stay null, and onLazyLoad then skips loading.
        if (data != null) {
            songType = data.getInt("type");
            contentType = data.getInt("contentType");
            presenter = new SongListPresenter2(songType, contentType, this);
            adapter = new SingSongAdapter(getContext());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.setAutoLoad(false);
    }

    /** The page loads its first songs when it is first seen (its presenter's start loads none after onStart). */
    @Override
    public void onLazyLoad(boolean isInit) {
        if (isInit && presenter != null) {
            presenter.loadMore();
        }
    }
}
