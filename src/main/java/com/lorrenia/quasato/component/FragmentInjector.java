/*
 * Declares the injection entry points for the presenter classes and MySongsFragment;
 * FragmentComponent implements them by handing each argument to a matching MembersInjector.
 */
package com.lorrenia.quasato.component;

import com.lorrenia.quasato.fragment.MySongsFragment;
import com.lorrenia.quasato.presenter.ArtistListPresenter;
import com.lorrenia.quasato.presenter.ArtistRecommendPresenter;
import com.lorrenia.quasato.presenter.ArtistSongsPresenter2;
import com.lorrenia.quasato.presenter.ArtistSongsPresenter3;
import com.lorrenia.quasato.presenter.PlaylistPresenter;
import com.lorrenia.quasato.presenter.PlaylistSongsPresenter;
import com.lorrenia.quasato.presenter.SongChartPresenter;
import com.lorrenia.quasato.presenter.SongListPresenter;
import com.lorrenia.quasato.presenter.SongListPresenter2;
import com.lorrenia.quasato.presenter.SongPartyPresenter;

/**
 * Overloads are chosen by the argument's static type, so near-twins such as ArtistSongsPresenter2
 * and ArtistSongsPresenter3, or SongListPresenter and SongListPresenter2, each need their own
 * method; a bare null argument would not compile because it matches every overload.
 */
public interface FragmentInjector {
    void inject(ArtistRecommendPresenter artistRecommendPresenter);

    void inject(ArtistListPresenter artistListPresenter);

    void inject(ArtistSongsPresenter2 artistSongsPresenter);

    void inject(ArtistSongsPresenter3 artistSongsPresenter);

    void inject(SongPartyPresenter songPartyPresenter);

    void inject(SongChartPresenter songChartPresenterMembersInjector);

    void inject(PlaylistSongsPresenter playlistSongsPresenter);

    void inject(SongListPresenter songListPresenter);

    void inject(PlaylistPresenter playlistInjectMembersInjector);

    void inject(SongListPresenter2 songListPresenter);

    void inject(MySongsFragment mySongsFragment);
}
