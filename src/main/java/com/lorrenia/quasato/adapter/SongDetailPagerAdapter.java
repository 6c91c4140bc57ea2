package com.lorrenia.quasato.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.fragment.SongDetailCollabFragment;
import com.lorrenia.quasato.fragment.SongDetailHotChartsFragment;
import com.lorrenia.quasato.general.bean.SongBean;
import com.lorrenia.quasato.presenter.SongChartPresenter;

/**
 * The song page's three charts: the daily chart (with friends' recordings), the all-time chart and
 * the collabs waiting for a partner, each a list fed by its SongChartPresenter on the song's id.
 * In a right-to-left layout the pages stand in reverse order.
 */
public class SongDetailPagerAdapter extends FragmentPagerAdapter {

    private static final int[] TITLES = {R.string.song_detail_tab_daily, R.string.song_detail_tab_total,
            R.string.song_detail_tab_collab};

    private final String songId;
    private final Fragment[] fragments = new Fragment[TITLES.length];
    private final SongChartPresenter[] presenters = new SongChartPresenter[TITLES.length];
    private SongBean song;

    public SongDetailPagerAdapter(FragmentManager fm, String songId) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.songId = songId;
    }

    private int chartOf(int position) {
        return ResourceUtils.isRtl() ? TITLES.length - 1 - position : position;
    }

    @Override
    public Fragment getItem(int position) {
        int chart = chartOf(position);
        Fragment fragment;
        SongChartPresenter presenter;
        if (chart == 2) {
            SongDetailCollabFragment collab = SongDetailCollabFragment.newInstance();
            presenter = new SongChartPresenter(songId, chart, collab);
            collab.setPresenter(presenter);
            fragment = collab;
        } else {
            SongDetailHotChartsFragment charts = SongDetailHotChartsFragment.newInstance();
            presenter = new SongChartPresenter(songId, chart, charts);
            charts.setPresenter(presenter);
            fragment = charts;
        }
        presenter.setSelectedSong(song);
        fragments[position] = fragment;
        presenters[position] = presenter;
        return fragment;
    }

    @Override
    public Object instantiateItem(android.view.ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        if (fragments[position] != fragment) {
            bindRestored(position, fragment);
        }
        return fragment;
    }

    private void bindRestored(int position, Fragment fragment) {
        int chart = chartOf(position);
        SongChartPresenter presenter;
        if (fragment instanceof SongDetailCollabFragment) {
            SongDetailCollabFragment collab = (SongDetailCollabFragment) fragment;
            presenter = new SongChartPresenter(songId, chart, collab);
            collab.setPresenter(presenter);
        } else {
            SongDetailHotChartsFragment charts = (SongDetailHotChartsFragment) fragment;
            presenter = new SongChartPresenter(songId, chart, charts);
            charts.setPresenter(presenter);
        }
        presenter.setSelectedSong(song);
        fragments[position] = fragment;
        presenters[position] = presenter;
    }

    /** The pages made tell which one the pager shows (their user-visible hint): the collab page loads when it is shown. */
    @Override
    public void setPrimaryItem(android.view.ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isAdded()) {
                fragment.setUserVisibleHint(fragment == object);
            }
        }
    }

    /** The song, once loaded: the charts join a collab on it. */
    public void setSong(SongBean song) {
        this.song = song;
        for (SongChartPresenter presenter : presenters) {
            if (presenter != null) {
                presenter.setSelectedSong(song);
            }
        }
    }

    /** The page at this position once it was made, else null. */
    public Fragment getItemAt(int position) {
        return position >= 0 && position < fragments.length ? fragments[position] : null;
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return ResourceUtils.getString(TITLES[chartOf(position)]);
    }
}
