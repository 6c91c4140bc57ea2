/*
 * Shows a screen titled with the artists string that hosts a SingArtistFragment driven by an
 * ArtistRecommendPresenter, logs an open event, and sends search to SearchActivity.
 */
package com.lorrenia.quasato.activity;

import com.lorrenia.quasato.R;
import com.lorrenia.quasato.analytics.EventLogger;
import com.lorrenia.quasato.fragment.SingArtistFragment;
import com.lorrenia.quasato.presenter.ArtistRecommendPresenter;

@Deprecated
public class SingArtistActivity extends BaseSingActivity {

    @Override
    protected void initView() {
        setTitle(getResources().getString(R.string.artists));
        SingArtistFragment fragment = SingArtistFragment.newInstance();
        // The presenter is built around the fragment, and the fragment then holds it, linking the
        // two both ways.
        fragment.setPresenter(new ArtistRecommendPresenter(fragment));
        addFragment(fragment);
        EventLogger.getInstance(this).logEvent("sing", "open_sing_artist");
    }

    @Override
    protected void doSearch() {
        SearchActivity.launchFromType(this, 5);
    }
}
