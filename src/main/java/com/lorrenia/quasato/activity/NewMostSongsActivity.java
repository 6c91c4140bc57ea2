/*
 * Shows an ArtistSongsFragment list driven by an integer song type from the intent, with its
 * presenter, title and search type all chosen from that value.
 */
package com.lorrenia.quasato.activity;

import com.lorrenia.quasato.R;
import com.lorrenia.quasato.fragment.ArtistSongsFragment;
import com.lorrenia.quasato.presenter.ArtistSongsPresenter;

public class NewMostSongsActivity extends BaseSingActivity {

    private int songType;

    @Override
    protected void initView() {
        // A missing extra defaults to 0: type 0 gets the NEW title and search type 6, and any
        // other value gets top hits and search type 7.
        songType = getIntent().getIntExtra("SONG_TYPE_KEY", 0);
        setTitle(songType == 0 ? getResources().getString(R.string.NEW) : getResources().getString(R.string.top_hits));
        ArtistSongsFragment fragment = ArtistSongsFragment.newInstance(songType);
        fragment.setPresenter(new ArtistSongsPresenter(songType, fragment));
        addFragment(fragment);
    }

    @Override
    protected void doSearch() {
        if (songType == 0) {
            SearchActivity.launchFromType(this, 6);
        } else {
            SearchActivity.launchFromType(this, 7);
        }
    }
}
