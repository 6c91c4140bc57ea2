/*
 * Shows topic search results as a paged list. A presenter made in onCreate searches for the
 * keyword from the arguments and calls back through the view methods to show progress, pages,
 * errors or an empty state. The views are bound in onCreateView. onViewCreated then wires the
 * list, the adapter with its item actions, the load-more footer and the no-network panel, and the
 * first lazy load starts the search. Tapping a topic opens its action URL through the router,
 * while the adapter's empty action and goFeedBack pass feedback up to the host, which must
 * implement the listener.
 */
package com.lorrenia.quasato.search.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.ButterKnife;

import com.lorrenia.framework.fragment.BaseFragment3;
import com.lorrenia.framework.log.source.LogSource;
import com.lorrenia.framework.utils.ListUtils;
import com.lorrenia.framework.utils.UrlRouter;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.general.bean.TopicModel;
import com.lorrenia.quasato.general.collab.SearchContract;
import com.lorrenia.quasato.general.view.recyclerview.LoadingMoreView;
import com.lorrenia.quasato.general.view.recyclerview.XRecyclerView;
import com.lorrenia.quasato.search.OnSearchFragmentInteractionListener;
import com.lorrenia.quasato.search.adapter.BaseSearchAdapter;
import com.lorrenia.quasato.search.adapter.SearchTopicAdapter;
import com.lorrenia.quasato.search.presenter.SearchTopicPresenter;

import java.util.List;

/**
 * The topics tab of the search results: the topics found for the keyword, page by page; a tap
 * opens the topic.
 */
public class SearchTopicFragment extends BaseFragment3 implements LogSource, SearchContract.SearchView<List<TopicModel>> {
    XRecyclerView listView;
    View progressBar;
    View resultEmptyView;
    TextView tvName;
    TextView tvMessage;
    View layoutEmpty;
    TextView tvMessage1;
    TextView tvMessage2;

    private OnSearchFragmentInteractionListener listener;
    private SearchTopicAdapter adapter;
    private SearchContract.SearchPresenter presenter;
    private String keyword;
    private int searchType;

    public static SearchTopicFragment newInstance(String keyword, int searchType) {
        SearchTopicFragment fragment = new SearchTopicFragment();
        Bundle args = new Bundle();
        args.putString("keyword", keyword);
        args.putInt("search_type", searchType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            keyword = getArguments().getString("keyword");
            searchType = getArguments().getInt("search_type");
        }
        presenter = new SearchTopicPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_list, container, false);
        // Binds this fragment's view fields to the inflated layout, and everything in
        // onViewCreated relies on them.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView.setFootView(new LoadingMoreView(getContext()));
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Source name comes before page name here. Both are search_result, so the order does not
        // change what the adapter receives.
        adapter = new SearchTopicAdapter(this, getSourceName(), getPageName(), keyword, new BaseSearchAdapter.ItemActionListener<TopicModel>() {
            @Override
            public void onItemAction(TopicModel item) {
                // A topic tapped after the fragment has lost its context opens nothing, instead of
                // routing with a null context.
                if (getContext() != null) {
                    UrlRouter.INSTANCE.openUrl(getContext(), item.actionUrl);
                }
            }

            @Override
            public void onEmptyAction() {
                // The adapter's empty-state action leads to the same feedback path as goFeedBack.
                if (listener != null) {
                    listener.onFeedbackClicked();
                }
            }
        });
        listView.setAdapter(adapter);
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
        // The no-network panel is prepared hidden, with its first message line hidden and the
        // second set to the network error tip. reConnect, showSearchError and showEmpty then only
        // toggle its visibility.
        layoutEmpty.setVisibility(View.GONE);
        tvMessage1.setVisibility(View.GONE);
        tvMessage2.setText(R.string.network_error_tips);
    }

    public void reConnect() {
        // Hides the panel first, so it shows again only if the repeated search fails or comes back
        // empty.
        layoutEmpty.setVisibility(View.GONE);
        presenter.search(keyword);
    }

    public void goFeedBack() {
        if (listener != null) {
            listener.onFeedbackClicked();
        }
    }

    @Override
    public void onLazyLoad(boolean isInit) {
        // Searches only on the first lazy load; later calls with isInit false keep the current
        // results.
        if (isInit && presenter != null) {
            presenter.search(keyword);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the listener is rejected at attach time, so listener is non-null from
        // here until onDetach.
        if (context instanceof OnSearchFragmentInteractionListener) {
            listener = (OnSearchFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context + " must implement OnSearchFragmentInteractionListener");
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
    public void showResult(List<TopicModel> results) {
        // Null or empty results swap the list for the result-empty view, and otherwise the list
        // returns and the topics are added. For example, an empty first page hides listView and a
        // later non-empty one shows it again.
        if (results == null || results.isEmpty()) {
            listView.setVisibility(View.GONE);
            resultEmptyView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            resultEmptyView.setVisibility(View.GONE);
            adapter.addTopics(results);
        }
    }

    @Override
    public void appendResult(List<TopicModel> results) {
        // An empty page switches loading more off, and the adapter still receives the page as it
        // came.
        if (ListUtils.isEmpty(results)) {
            listView.setLoadingMoreEnabled(false);
        }
        adapter.showTopics(results);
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
        // Errors and empty results reveal the same prepared no-network panel, whatever the error
        // text.
        layoutEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public void showHistoryItem(List<TopicModel> history) {
        // History entries go through the same empty-or-list switch as a search result.
        showResult(history);
    }

    @Override
    public void showEmpty() {
        layoutEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideKeyboard() {
    }

    @Override
    public void setPresenter(SearchContract.SearchPresenter presenter) {
        // Replaces the presenter made in onCreate. Retry, load-more and the lazy load use
        // whichever presenter was set last.
        this.presenter = presenter;
    }
}
