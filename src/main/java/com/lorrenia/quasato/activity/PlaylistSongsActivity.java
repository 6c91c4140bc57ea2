/*
 * Shows the songs of one playlist in a song-list fragment driven by a presenter. The playlist id
 * and action URL are read from the launching intent before the base class is created, and the
 * presenter is built from them in initView.
 */
package com.lorrenia.quasato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lorrenia.quasato.fragment.SongListFragment;
import com.lorrenia.quasato.presenter.PlaylistSongsPresenter;

public class PlaylistSongsActivity extends BaseSingActivity {

    private String mId;
    private String mActionUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // With no intent the activity finishes and returns before super.onCreate is called.
        if (intent == null) {
            finish();
            return;
        }
        mId = intent.getStringExtra("id");
        mActionUrl = intent.getStringExtra("actionUrl");
        // The extras are stored before super.onCreate, so the fields are already set when the base
        // class's creation runs.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        String title = getIntent().getStringExtra("actionTitle");
        this.setTitle(title);
        SongListFragment fragment = SongListFragment.newInstance();
        PlaylistSongsPresenter playlistSongsPresenter = new PlaylistSongsPresenter(mActionUrl, mId, fragment);
        fragment.setPresenter(playlistSongsPresenter);
        addFragment(fragment);
    }

    @Override
    protected void doSearch() {
        SearchActivity.launchFromType(this, 8);
    }

    @Override
    public String getPageName() {
        // For example, an id of "42" gives "playlist_42", and a null or empty id gives
        // "playlist_null".
        return String.format("playlist_%s", !TextUtils.isEmpty(mId) ? mId : "null");
    }
}
