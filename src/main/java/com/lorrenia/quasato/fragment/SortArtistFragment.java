/*
 * Shows a label's artists in an alphabetical list with a letter side bar for jumping between
 * groups. The presenter is created lazily from the "url" argument and drives the view through
 * FollowArtistView calls. showArtists sorts the list, marks the first artist of each letter to
 * show a group tag, records each letter's first index and passes the letters to the side bar.
 * Touching a side-bar letter shows a tip and scrolls to that group; the "!" entry is drawn with
 * hot-label images instead of a letter. Pull-to-refresh calls setFollowing(true), the retry view
 * reloads artists and onStop stops the presenter.
 */
package com.lorrenia.quasato.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrenia.framework.fragment.BaseFragment3;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.adapter.SortArtistAdapter;
import com.lorrenia.quasato.bean.Artist;
import com.lorrenia.quasato.general.view.recyclerview.XRecyclerView;
import com.lorrenia.quasato.presenter.ArtistListPresenter;
import com.lorrenia.quasato.settings.FollowArtistContract;
import com.lorrenia.quasato.view.quicksidebar.OnQuickSideBarTouchListener;
import com.lorrenia.quasato.view.quicksidebar.QuickSideBarTipsView;
import com.lorrenia.quasato.view.quicksidebar.QuickSideBarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class SortArtistFragment extends BaseFragment3
        implements FollowArtistContract.FollowArtistView, OnQuickSideBarTouchListener {

    /**
     * Bound by SortArtistFragment_ViewBinding when onCreateView calls ButterKnife.bind.
     */
    @BindView(R.id.recyclerView)
    XRecyclerView       recyclerView;
    @BindView(R.id.quickSideBarView)
    QuickSideBarView    quickSideBarView;
    @BindView(R.id.quickSideBarTipsView)
    QuickSideBarTipsView quickSideBarTipsView;
    @BindView(R.id.layout_empty)
    View                emptyView;
    @BindView(R.id.layout_content)
    View                contentView;

    /**
     * Maps each first letter to the index of its first artist in the sorted list; cleared and
     * rebuilt on every non-empty showArtists.
     */
    private HashMap<String, Integer>       letterPositions = new HashMap<>();
    /**
     * Holds only the "!" entry, mapped to the no-border hot label drawable, for the side bar.
     */
    private HashMap<String, Integer>       letterIndexes   = new HashMap<>();
    private SortArtistAdapter              adapter;
    private FollowArtistContract.FollowArtistPresenter presenter;

    /**
     * Needs the "url" argument, so the fragment must come from newInstance, since getArguments()
     * is read without a null check; the first caller creates the presenter and later callers reuse
     * it.
     */
    public FollowArtistContract.FollowArtistPresenter getPresenter() {
        if (presenter == null) {
            String url = getArguments().getString("url");
            presenter = new ArtistListPresenter(this, url);
        }
        return presenter;
    }

    public SortArtistFragment() {
        // Required empty public constructor
    }

    @Override
    public com.lorrenia.framework.fragment.BasePresenter getBasePresenter() {
        return getPresenter();
    }

    @Override
    public void setPresenter(FollowArtistContract.FollowArtistPresenter presenter) {
        attachPresenter(presenter);
    }

    /**
     * Bound to the empty state's retry view; asks the presenter to load artists again.
     */
    @OnClick(R.id.ll_nodata_refresh)
    public void reConnect() {
        getPresenter().loadArtists();
    }

    public static SortArtistFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        SortArtistFragment fragment = new SortArtistFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setupSideBar uses the views bound on the line before, so it must follow bind.
        View view = inflater.inflate(R.layout.fragment_sort_artist, container, false);
        ButterKnife.bind(this, view);
        setupSideBar();
        return view;
    }


    private void setupSideBar() {
        // The "!" key shows a drawable in the side bar, and the tip view swaps in the
        // icon_artist_hot_label_102 bitmap for the same key; the cast throws if that drawable is
        // not a BitmapDrawable.
        letterIndexes.put("!", R.drawable.icon_artist_hot_label_no_border);
        quickSideBarView.setLetterIndexes(letterIndexes);
        BitmapDrawable drawable102 = (BitmapDrawable) ResourceUtils
                .getDrawable(R.drawable.icon_artist_hot_label_102);
        Map<String, Bitmap> replaceMap = new HashMap<>();
        replaceMap.put("!", drawable102.getBitmap());
        quickSideBarTipsView.setReplaceBitmap(replaceMap);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupRecyclerView();
    }

    /** The presenter loads the label's artists when the page is first seen. */
    @Override
    public void onLazyLoad(boolean isInit) {
        if (isInit) {
            getPresenter().start();
        }
    }

    @Override
    public void onStop() {
        // The null check avoids creating a presenter only to stop it when none was ever made.
        if (presenter != null) {
            presenter.stop();
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void setupRecyclerView() {
        adapter = new SortArtistAdapter(getContext());
        quickSideBarView.setOnQuickSideBarTouchListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.setPullRefreshEnabled(true);
        // Loading more is disabled, so the onLoadMore callback below is only reached if the list
        // re-enables it.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh switches the presenter to following mode instead of reloading
                // directly.
                if (getPresenter() != null) {
                    getPresenter().setFollowing(true);
                }
            }

            @Override
            public void onLoadMore() {
                getPresenter().loadMore();
            }
        });
    }

    @Override
    public void onTouchingLetterChanged(String letter, int letterColor, float letterSize) {
        quickSideBarTipsView.updateTip(letter, letterColor, letterSize);
        if (letterPositions.containsKey(letter)) {
            // Shifts the stored index by one before scrolling, e.g. a group starting at index 4
            // scrolls to position 5 at the top; letters without an entry only update the tip.
            int position = letterPositions.get(letter) + 1;
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        }
    }

    @Override
    public void onTouchStateChanged(boolean touch) {
        // INVISIBLE keeps the tip view's layout space while it is hidden.
        quickSideBarTipsView.setVisibility(touch ? View.VISIBLE : View.INVISIBLE);
    }

    public void attachPresenter(FollowArtistContract.FollowArtistPresenter presenter) {
    }

    @Override
    public void showLoading() {
        // Hides the empty state, shows the content and starts the refresh spinner.
        emptyView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        recyclerView.setRefreshing(true);
    }

    @Override
    public void hideLoading() {
        recyclerView.refreshComplete();
    }

    @Override
    public void showFollowState(boolean showFollow) {
        recyclerView.setFollowState(showFollow);
    }

    @Override
    public void showArtists(List<Artist> artists) {
        // A null or empty list shows the empty state, and the content becomes INVISIBLE rather
        // than GONE.
        if (artists != null && artists.size() > 0) {
            emptyView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            // Sorting must come first so each letter's artists are contiguous when indexed; the
            // adapter receives the same sorted, tagged list.
            sortArtists(artists);
            indexArtists(artists);
            adapter.setItems(artists);
        } else {
            // show empty
            emptyView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.INVISIBLE);
        }
    }

    private void sortArtists(List<Artist> artists) {
        if (artists != null && artists.size() > 0) {
            // Sorts in place by Artist's natural ordering, so the list the presenter passed in is
            // reordered too.
            Collections.sort(artists);
        }
    }

    private void indexArtists(List<Artist> artists) {
        letterPositions.clear();
        ArrayList<String> indexLetter = new ArrayList<>();
        String lastLetter = null;
        for (int index = 0; index < artists.size(); index++) {
            Artist artist = artists.get(index);
            String currentLetter = artist.getFirstLetter();
            // For first letters B, B, C the tags come out true, false, true and letterPositions
            // gets B→0 and C→2. Tags compare letters ignoring case, while map keys are
            // case-sensitive, so "a" after "A" gets no tag but still gets its own side-bar entry.
            if (lastLetter != null && lastLetter.equalsIgnoreCase(currentLetter)) {
                // 字母相同，要隐藏分组标记
                artist.showTag = false;
            } else {
                // 第一个，要显示分组标记
                artist.showTag = true;
                lastLetter = currentLetter;
            }
            if (!letterPositions.containsKey(currentLetter)) {
                // 保存分组点点位置
                letterPositions.put(currentLetter, index);
                indexLetter.add(currentLetter);
            }

        }
        // Letters reach the side bar in the order they first appear in the sorted list.
        quickSideBarView.setLetters(indexLetter);
    }

    @Override
    public void showMessage(String message) {
        // Any message shows the empty state; the message text itself is not displayed.
        emptyView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.INVISIBLE);
    }
}
