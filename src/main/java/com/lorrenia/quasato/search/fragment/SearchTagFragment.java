/*
 * Shows search results as a paged list driven by a presenter made in onCreate. The presenter runs
 * the search and calls back through the view methods below to show progress, the first page,
 * further pages, errors or an empty state. The first search starts from the first lazy load.
 * Reaching the footer asks the presenter for more, and setLoadingMore closes each such round. The
 * no-network panel offers a retry that repeats the search and a feedback link that is passed up to
 * the hosting activity.
 */
package com.lorrenia.quasato.search.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.lorrenia.framework.fragment.BaseFragment3;
import com.lorrenia.framework.log.source.LogSource;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.general.bean.SearchTag;
import com.lorrenia.quasato.general.collab.SearchContract;
import com.lorrenia.quasato.general.view.recyclerview.LoadingMoreView;
import com.lorrenia.quasato.general.view.recyclerview.XRecyclerView;
import com.lorrenia.quasato.search.OnSearchFragmentInteractionListener;
import com.lorrenia.quasato.search.adapter.SearchTagAdapter;
import com.lorrenia.quasato.search.presenter.SearchTagPresenter;

import java.util.List;

/**
 * The hashtags tab of the search results, page by page.
 */
public class SearchTagFragment extends BaseFragment3 implements LogSource, SearchContract.SearchView<List<SearchTag>> {

    private XRecyclerView listView;
    private View progressBar;
    private View layoutEmpty;
    private OnSearchFragmentInteractionListener listener;
    private SearchTagAdapter adapter;
    private SearchContract.SearchPresenter presenter;
    private String keyword;
    private int searchType;

    /**
     * Keyword and search type go in the arguments so that onCreate can read them back after the
     * system recreates the fragment.
     */
    public static SearchTagFragment newInstance(String keyword, int searchType) {
        SearchTagFragment fragment = new SearchTagFragment();
        Bundle args = new Bundle();
        args.putString("keyword", keyword);
        args.putInt("search_type", searchType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, keyword stays null and searchType stays 0, and the null keyword is
        // passed as it is to every search.
        if (getArguments() != null) {
            keyword = getArguments().getString("keyword");
            searchType = getArguments().getInt("search_type");
        }
        // Made before any view exists, so the lazy load and the retry button find it. setPresenter
        // can replace it later.
        presenter = new SearchTagPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_list, container, false);
        listView = view.findViewById(R.id.list);
        progressBar = view.findViewById(R.id.pb_loading);
        layoutEmpty = view.findViewById(R.id.ly_no_network);
        // Retry hides the panel first, so the panel reappears only if the new search fails or
        // comes back empty again.
        view.findViewById(R.id.ll_nodata_refresh).setOnClickListener(v -> {
            layoutEmpty.setVisibility(View.GONE);
            presenter.search(keyword);
        });
        view.findViewById(R.id.tv_feedback_click).setOnClickListener(v -> {
            if (listener != null) {
                listener.onFeedbackClicked();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These steps rely on the views looked up in onCreateView, which runs just before.
        listView.setFootView(new LoadingMoreView(getContext()));
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Result callbacks use this adapter, so they must not arrive before this point.
        adapter = new SearchTagAdapter(this, getPageName(), getSourceName(), keyword);
        listView.setAdapter(adapter);
        // Pull to refresh is off, which is why onRefresh stays empty; more results load only at
        // the end of the list.
        listView.setPullRefreshEnabled(false);
        listView.setLoadingMoreEnabled(true);
        listView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                presenter.loadHistory();
            }
        });
        // The panel starts hidden; showSearchError and showEmpty are what reveal it.
        layoutEmpty.setVisibility(View.GONE);
    }

    @Override
    public void onLazyLoad(boolean isInit) {
        // Searches only on the first lazy load, so later calls with isInit false leave the shown
        // results as they are.
        if (isInit && presenter != null) {
            presenter.search(keyword);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the listener is accepted, and the feedback link then does nothing.
        if (context instanceof OnSearchFragmentInteractionListener) {
            listener = (OnSearchFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public String getPageName() {
        return "search_result";
    }

    @Override
    public String getSourceName() {
        return "search_result";
    }

    @Override
    public void showSearching() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showResult(List<SearchTag> tags) {
        // The adapter chooses between showing the tags and its empty state, and then the whole
        // list is redrawn.
        adapter.addTagsOrShowEmpty(tags);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void appendResult(List<SearchTag> tags) {
        // A null or empty page marks the end: loading more is switched off and the adapter is left
        // untouched.
        if (tags == null || tags.isEmpty()) {
            listView.setLoadingMoreEnabled(false);
            return;
        }
        adapter.addTagsPage(tags);
    }

    @Override
    public void setLoadingMore(boolean hasMore) {
        // Finishes the footer's current loading round before deciding whether another round may
        // start.
        listView.loadMoreComplete();
        listView.setLoadingMoreEnabled(hasMore);
    }

    @Override
    public void showSearchError(String error) {
        // Any error, whatever its text, reveals the same panel as showEmpty.
        layoutEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEmpty() {
        layoutEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public void showHistoryItem(List<SearchTag> history) {
        // History entries are shown exactly like a first page of results.
        showResult(history);
    }

    @Override
    public void hideKeyboard() {
    }

    @Override
    public void setPresenter(SearchContract.SearchPresenter presenter) {
        // Replaces the presenter made in onCreate. Retry, load-more and the lazy load all use
        // whichever presenter was set last.
        this.presenter = presenter;
    }
}
