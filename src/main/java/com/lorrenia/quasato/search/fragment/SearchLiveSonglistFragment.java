/*
 * Hosts a tabbed ViewPager of song pages, built by RankPagerAdapter from the "from" value in the
 * fragment arguments, with a SlidingTabLayout above it. One tab is the live song list: index 1 in
 * right-to-left layouts and 0 otherwise. Its title is the uppercased live_songlist string plus the
 * size of RoomSongManager.LiveSongListManager's song list when that list is not empty. The title
 * is rewritten on visibility changes, on the LiveRefreshListener callback, at setup and whenever
 * that page is selected. ValueHolder events on RxBus with value 0 or 1 move the pager to that page
 * index, and the host context must implement OnSearchFragmentInteractionListener or attaching
 * fails.
 */
package com.lorrenia.quasato.search.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.flyco.tablayout.SlidingTabLayout;
import com.lorrenia.framework.fragment.BaseFragment3;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.framework.utils.keyboard.KeyboardUtils;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.event.ValueHolder;
import com.lorrenia.quasato.live.adapter.RankPagerAdapter;
import com.lorrenia.quasato.live.callback.LiveRefreshListener;
import com.lorrenia.quasato.online.effects.RoomSongManager;
import com.lorrenia.quasato.search.OnSearchFragmentInteractionListener;

import io.reactivex.functions.Consumer;

public class SearchLiveSonglistFragment extends BaseFragment3 implements LiveRefreshListener {
    @BindView(R.id.sing_tabLayout)
    SlidingTabLayout mSlidingTabLayout;
    @BindView(R.id.sing_viewPager)
    ViewPager mViewPager;
    private OnSearchFragmentInteractionListener listener;
    private RankPagerAdapter adapter;
    /**
     * Read in onCreate and handed to RankPagerAdapter; it stays 0 when the fragment has no
     * arguments.
     */
    private int from;
    /**
     * Created by ButterKnife.bind in onViewCreated and released in onDestroyView.
     */
    private Unbinder unbinder;

    /**
     * Putting the value in the arguments Bundle rather than a field means onCreate can read it
     * again when the framework recreates the fragment.
     */
    public static SearchLiveSonglistFragment newInstance(int from) {
        SearchLiveSonglistFragment fragment = new SearchLiveSonglistFragment();
        Bundle args = new Bundle();
        args.putInt("from", from);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            from = bundle.getInt("from");
        }
    }

    /**
     * The song list can change while the fragment is hidden, so the count in the tab title is
     * recomputed on every visibility change.
     */
    @Override
    public void onVisibilityChanged(boolean visibleToUser) {
        super.onVisibilityChanged(visibleToUser);
        updateTabTitle();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast at attach time with a RuntimeException if the host does not implement the
        // interface, so later code can use listener without a type check.
        if (context instanceof OnSearchFragmentInteractionListener) {
            listener = (OnSearchFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.live_fragment_search_song_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come before setupViewPager, which dereferences mViewPager and
        // mSlidingTabLayout.
        unbinder = ButterKnife.bind(this, view);
        setupViewPager();
        // The subscription is handed to addDisposable so it is held with the base fragment's other
        // disposables instead of being dropped.
        addDisposable(RxBus.getInstance().toObservable(ValueHolder.class)
                .subscribe(new Consumer<ValueHolder>() {
                    @Override
                    public void accept(ValueHolder holder) throws Exception {
                        handleSongEvent(holder);
                    }
                }));

    }

    /**
     * Ignores null events and events that arrive when the view is unbound. Only values 0 and 1 are
     * used as page indexes: value 1 selects the second page and value 2 does nothing.
     */
    private void handleSongEvent(ValueHolder holder) throws Exception {
        Logger2.log(getLogTag(), "LiveSearchSongEvent");
        if (holder != null && mViewPager != null) {
            if (holder.getValue() == 0 || holder.getValue() == 1) {
                mViewPager.setCurrentItem(holder.getValue());
            }
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check and the reset keep a second onDestroyView from calling unbind again,
        // which throws IllegalStateException once bindings are cleared.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    /**
     * Order matters here: the adapter is set on the pager before the tab strip is attached, so the
     * strip can build its tabs from the adapter's pages.
     */
    private void setupViewPager() {
        adapter = new RankPagerAdapter(getChildFragmentManager(), from);
        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // getActivity() is null when the fragment is detached, and the keyboard can only
                // be hidden through an activity.
                if (getActivity() != null) {
                    KeyboardUtils.hideKeyboard(getActivity());
                }
                // Matches the song list page's index in either layout direction. Selecting it
                // refreshes the count in its title and asks the adapter to reconnect the current
                // page.
                if(position==(ResourceUtils.isRtl()?1:0)){
                    updateTabTitle();
                    adapter.reconnectCurrent();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
        mSlidingTabLayout.setTextAllCaps(true);
        mSlidingTabLayout.setViewPager(mViewPager);
        //保持所有子页面不被销毁
        mViewPager.setOffscreenPageLimit(adapter.getCount() - 1);
        // The pager opens on the song list page in either layout direction.
        mViewPager.setCurrentItem(ResourceUtils.isRtl()?1:0);
        // Called directly because selecting the page that is already current does not reach
        // onPageSelected, so the title might otherwise never be set.
        updateTabTitle();

    }

    @Override
    public void onRefresh() {
        updateTabTitle();

    }

    /**
     * For example, with 3 songs the title becomes the uppercased string followed by "(3)", while
     * an empty list leaves the plain uppercased string. The null check covers calls from
     * onVisibilityChanged or onRefresh that come before binding or after unbind.
     */
    private void updateTabTitle() {
        String tabTitle = ResourceUtils.getString(R.string.live_songlist).toUpperCase();
        if (RoomSongManager.LiveSongListManager.getSongList().size() > 0) {
            tabTitle = tabTitle + String.format("(%d)", RoomSongManager.LiveSongListManager.getSongList().size());
        }
        if (mSlidingTabLayout != null) {
            mSlidingTabLayout.getTitleView(ResourceUtils.isRtl()?1:0).setText(tabTitle);
        }

    }
}
