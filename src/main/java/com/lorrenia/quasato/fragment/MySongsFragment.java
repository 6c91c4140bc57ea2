/*
 * Shows the user's own songs in a pull-to-refresh list. When fromRecording is set, it also tells
 * other screens over RxBus whether any songs exist. initData styles the empty state's button in
 * one of two ways: in recording mode it posts ValueHolder(2), otherwise it opens the library's Hot
 * tab by deep link. After a load, showItems fills the adapter and, in recording mode, posts
 * ValueHolder(3) for no songs or ValueHolder(4) for some; hideLoading posts 3 again when the list
 * is empty. A page-open event is logged whenever the page is both visible and resumed.
 */
package com.lorrenia.quasato.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.log.source.LogSource;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.DeepLinks;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.UrlRouter;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.adapter.MySongsRecyclerViewAdapter;
import com.lorrenia.quasato.analytics.EventLogger;
import com.lorrenia.quasato.component.FragmentComponent;
import com.lorrenia.quasato.event.ValueHolder;
import com.lorrenia.quasato.general.adapter.SongRecyclerAdapter;
import com.lorrenia.quasato.general.bean.SongList;
import com.lorrenia.quasato.general.collab.ListContract;

import java.util.List;

public class MySongsFragment extends BasePullRecyclerViewFragment implements LogSource {

    private static final String TAG = "MySongsFragment";

    /**
     * Protected and only set through setPresenter or attachPresenter; never created here.
     */
    protected ListContract.ListPresenter presenter;
    /**
     * Set by MySongsFragment_MembersInjector through the component built in onCreate;
     * package-private so the injector can write it.
     */
    EventLogger     analytics;
    private MySongsRecyclerViewAdapter adapter;
    /**
     * False here, so recording mode only applies if a subclass or same-package code sets it before
     * initData reads it.
     */
    protected boolean                    fromRecording = false;

    public MySongsFragment() {
    }

    @Override
    public void setPresenter(Object presenter) {
        attachPresenter((ListContract.ListPresenter) presenter);
    }

    public static MySongsFragment newInstance() {
        return new MySongsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // create Specific Component for this Fragment
        FragmentComponent.builder().appComponent(QuasaToApplication.getAppComponent()).build().inject(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Both this and onResume call onRefresh, whose check logs only when the page is visible
        // and resumed, e.g. swiping to the tab while resumed logs once, and returning to the app
        // on that tab logs again.
        onRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        onRefresh();
    }

    private void onRefresh() {
        if (getUserVisibleHint() && isResumed()) {
            EventLogger.getInstance(getContext()).logEvent("sing", "open_sing_my_songs");
        }
    }

    @Override
    protected SongRecyclerAdapter<SongList.Song> getAdapter() {
        return adapter;
    }

    @Override
    protected ListContract.ListPresenter getPresenter() {
        return presenter;
    }

    @Override
    protected void initData() {
        tvMessage1.setVisibility(View.GONE);
        tvMessage2.setText(R.string.You_have_not_song);
        // Recording mode: a bold white start button whose click, set on tvRefresh itself, posts
        // ValueHolder(2) on RxBus.
        if (fromRecording) {
            tvRefresh.setText(ResourceUtils.getString(R.string.live_serachnow));
            tvRefresh.setTextColor(ResourceUtils.getColor(R.color.white));
            tvRefresh.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            layoutRefresh.setBackgroundResource(R.drawable.live_bg_btn_start);
            tvRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RxBus.getInstance().post(new ValueHolder(2));
                }
            });
        } else {
            // Otherwise the click listener is on the whole layoutRefresh; the activity null check
            // covers clicks arriving after detach.
            tvRefresh.setText(R.string.SING);
            layoutRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity() != null) UrlRouter.INSTANCE
                            .openUrl(getActivity(), DeepLinks.getLibraryTabUrl("Hot"));
                }
            });
        }
        // Built after the empty state, with the fixed "my_songs" names and the same recording
        // mode.
        adapter = new MySongsRecyclerViewAdapter(getContext(), getPageName(), getSourceName());
        adapter.setFromRecording(fromRecording);
        recyclerView.setPullRefreshEnabled(true);
    }

    public void attachPresenter(ListContract.ListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public BasePresenter getBasePresenter() {
        return presenter;
    }

    @Override
    public void showItems(List dataList) {
        // An empty list still replaces the rows and clears them; only a null list is skipped.
        if (dataList != null && getAdapter() != null) {
            getAdapter().setItems(dataList);
        }
        Logger2.info(TAG, "tvRefresh...dataList." + dataList);
        // In recording mode, null or empty posts 3 and anything else posts 4, e.g. a list of two
        // songs posts 4.
        if (fromRecording) {
            if (dataList == null || dataList.isEmpty()) {
                RxBus.getInstance().post(new ValueHolder(3));
            } else {
                RxBus.getInstance().post(new ValueHolder(4));
            }
        }
    }

    @Override
    public void appendItems(List dataList) {

    }

    @Override
    public void showError(String errorMessage) {
        hideLoading();
    }

    @Override
    public void hideLoading() {
        // With no rows it shows the empty view and keeps pull-to-refresh on; in recording mode it
        // posts 3, so listeners hear of an empty result even when it came through showError.
        if (getAdapter().getItemCount() <= 0) {
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
            }
            recyclerView.setPullRefreshEnabled(true);
            if (fromRecording) {
                RxBus.getInstance().post(new ValueHolder(3));
            }
        }
    }

    @Override
    public String getPageName() {
        // Fixed names, which are also handed to the adapter in initData.
        return "my_songs";
    }

    @Override
    public String getSourceName() {
        return "my_songs";
    }
}
