/*
 * Shows one singer's song list. onCreate binds the views, then loadFragment reads the name,
 * singerId, from and isNewData extras. It hands the singer id to the banner presenter and places
 * one of two list fragments, each with its own presenter, into fl_content. The banner presenter
 * answers through showBanners or showEmpty, which show or hide a duet banner whose button opens a
 * URL through the router. The back, search and play-status handlers are attached by the matching
 * view-binding class, and the visit and banner clicks are logged under the page name artist_list.
 */
package com.lorrenia.quasato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrenia.framework.fragment.mvp.BaseMvpActivity;
import com.lorrenia.framework.fragment.mvp.BasePresenter;
import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.UrlRouter;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.common.hivelog.ChartIntentParser;
import com.lorrenia.quasato.fragment.BasePullRecyclerViewFragment;
import com.lorrenia.quasato.fragment.SingerSongListFragment;
import com.lorrenia.quasato.general.bean.ArtistSingerBannerBean;
import com.lorrenia.quasato.ktv.fragment.ArtistSongsFragment;
import com.lorrenia.quasato.ktv.presenter.ArtistSongsPresenter;
import com.lorrenia.quasato.playmanager.PlayManagerActivity;
import com.lorrenia.quasato.presenter.ArtistSingerBannerPresenter;
import com.lorrenia.quasato.presenter.ArtistSongsPresenter2;
import com.lorrenia.quasato.settings.ArtistBannerContract;
import com.lorrenia.quasato.songcache.PageNameProvider;
import com.lorrenia.quasato.view.PlayStatusBar;

public class SingerSongListActivity extends BaseMvpActivity implements ArtistBannerContract.View2, PageNameProvider {

    @BindView(R.id.title_tv)
    TextView titleTv;

    @BindView(R.id.search_iv)
    ImageView searchIv;

    @BindView(R.id.play_status_bar)
    PlayStatusBar playStatusBar;

    @BindView(R.id.banner_layout)
    RelativeLayout bannerLayout;

    @BindView(R.id.duet_guide_tv)
    TextView duetGuideTv;

    @BindView(R.id.btn_join)
    TextView btnJoin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_singer_song_list);
        // The layout must be set and the views bound before loadFragment, because loadFragment
        // writes to titleTv, searchIv and playStatusBar.
        ButterKnife.bind(this);
        loadFragment();
        EventLogger.getInstance().logVisit(this.getPageName(), null, "", null);
    }

    @OnClick
    public void back() {
        finish();
    }

    @OnClick
    public void search() {
        // Opens search with source type 9, the same type TagSongListActivity uses.
        SearchActivity.launchFromType(this, 9);
    }

    @OnClick
    public void onPlayStatusClick() {
        PlayManagerActivity.launch(this);
    }

    /**
     * loadFragment casts getPresenter() to ArtistSingerBannerPresenter, so this must keep
     * returning that type or the cast throws a ClassCastException.
     */
    @Override
    public BasePresenter createPresenter() {
        return create2Presenter();
    }

    public ArtistSingerBannerPresenter create2Presenter() {
        return new ArtistSingerBannerPresenter();
    }

    @Override
    public void showEmpty() {
        bannerLayout.setVisibility(View.GONE);
    }

    @Override
    public void showBanners(final ArtistSingerBannerBean bannerBean) {
        // The banner appears only when the description, button text and URL are all non-null and
        // non-empty. A null bean or any one missing value hides it, the same as showEmpty.
        if (bannerBean == null || bannerBean.getDesc() == null || bannerBean.getDesc().isEmpty()
                || bannerBean.getBtn() == null || bannerBean.getBtn().isEmpty()
                || bannerBean.getUrl() == null || bannerBean.getUrl().isEmpty()) {
            bannerLayout.setVisibility(View.GONE);
            return;
        }
        bannerLayout.setVisibility(View.VISIBLE);
        duetGuideTv.setText(bannerBean.getDesc());
        // The listener captures bannerBean, so each call replaces the previous listener and a
        // click opens the URL of the latest banner.
        btnJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.getInstance().logClick(SingerSongListActivity.this.getPageName(), "duet_button", "", null);
                UrlRouter.INSTANCE.openUrl(SingerSongListActivity.this, bannerBean.getUrl());
            }
        });

    }

    protected void loadFragment() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // ref is passed only to SingerSongListFragment; the KTV branch does not use it.
        String ref = ChartIntentParser.parseSourcePlayList(intent);
        String actionTitle = getIntent().getStringExtra("name");
        String actionId = getIntent().getStringExtra("singerId");
        ((ArtistSingerBannerPresenter) getPresenter()).setArtistId(actionId);
        if (!TextUtils.isEmpty(actionTitle)) {
            titleTv.setText(actionTitle);
            // The 50dp end margin is applied only when a title was supplied; otherwise the
            // layout's own title and margins stay.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleTv.getLayoutParams();
            layoutParams.setMarginEnd(ResourceUtils.dpToPx(50));
            titleTv.setLayoutParams(layoutParams);
        }
        boolean isNewData = false;
        int from = 0;
        // from arrives as a string extra. If it is missing or not a number, Integer.valueOf
        // throws, from stays 0 and isNewData is never read, so it stays false. For example, from
        // "17" with isNewData "true" gives 17 and true, while no from with isNewData "true" gives
        // 0 and false.
        try {
            from = Integer.valueOf(getIntent().getStringExtra("from"));
            String isNewDataStr = getIntent().getStringExtra("isNewData");
            if (!TextUtils.isEmpty(isNewDataStr)) {
                isNewData = Boolean.valueOf(isNewDataStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        BasePullRecyclerViewFragment fragment;
        // Sources 16, 18 and 19 show the KTV song list without search and play bar
        if (from != 16 && from != 18 && from != 19) {
            // Every other source, including the fallback 0, gets the regular list, whose presenter
            // also receives isNewData.
            fragment = SingerSongListFragment.newInstance(from, actionId, ref);
            ((SingerSongListFragment) fragment).attachPresenter(new ArtistSongsPresenter2(actionId, isNewData, (SingerSongListFragment) fragment));
        } else {
            // INVISIBLE keeps the search icon's space in the layout, while GONE removes the play
            // bar from it entirely.
            searchIv.setVisibility(View.INVISIBLE);
            playStatusBar.setVisibility(View.GONE);
            fragment = ArtistSongsFragment.newInstance(from, actionId);
            ((ArtistSongsFragment) fragment).attachPresenter(new ArtistSongsPresenter(actionId, (ArtistSongsFragment) fragment));
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace discards any fragment already in fl_content before adding the chosen one.
        ft.replace(R.id.fl_content, fragment);
        ft.commit();
    }

    @Override
    public String getPageName() {
        return "artist_list";
    }

    /**
     * Bit tests on a flags value: each returns true when its bit is set. For example, flags 5
     * (binary 101) makes isFlag1 and isFlag4 true and isFlag2 and isFlag8 false.
     */
    public static boolean isFlag1(int flags) {
        return (flags & 1) == 1;
    }

    public static boolean isFlag2(int flags) {
        return (flags & 2) == 2;
    }

    public static boolean isFlag4(int flags) {
        return (flags & 4) == 4;
    }

    public static boolean isFlag8(int flags) {
        return (flags & 8) == 8;
    }
}
