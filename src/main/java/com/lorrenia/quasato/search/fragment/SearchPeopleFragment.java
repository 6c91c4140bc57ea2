/*
 * Shows people found for a keyword in an XRecyclerView and plays the view role of SearchContract.
 * A presenter supplied through setPresenter runs the search on the first lazy load and on retry,
 * and loadHistory fetches more when the list reaches its end. The presenter reports back through
 * showResult, appendResult and the visibility callbacks. Clicking a user or a feedback entry is
 * forwarded to the host's OnSearchFragmentInteractionListener. Follow taps call
 * UserManager.follow, and app-wide follow events from UserManager also update the adapter's follow
 * state. When scrolling stops, or shortly after results arrive, visible rows are passed to
 * adapter.bindHolder and logs are uploaded.
 */
package com.lorrenia.quasato.search.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrenia.framework.fragment.BaseFragment3;
import com.lorrenia.framework.log.LogManager;
import com.lorrenia.framework.log.source.LogSource;
import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.framework.utils.ListUtils;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.ToastUtilsKt;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.analytics.EventLogger;
import com.lorrenia.quasato.general.bean.SearchUser;
import com.lorrenia.quasato.general.collab.SearchContract;
import com.lorrenia.quasato.general.view.recyclerview.LoadingMoreView;
import com.lorrenia.quasato.general.view.recyclerview.XRecyclerView;
import com.lorrenia.quasato.search.OnSearchFragmentInteractionListener;
import com.lorrenia.quasato.search.adapter.BaseSearchAdapter;
import com.lorrenia.quasato.search.adapter.SearchUserAdapter;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.user.model.FollowEvent;
import com.lorrenia.quasato.user.model.FollowResponseBean;

import java.util.List;

public class SearchPeopleFragment extends BaseFragment3 implements LogSource, SearchContract.SearchView<List<SearchUser>> {
    @BindView(R.id.list)
    XRecyclerView listView;
    @BindView(R.id.pb_loading)
    View progressBar;
    @BindView(R.id.search_result_empty)
    View resultEmptyView;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_message)
    TextView tvMessage;
    @BindView(R.id.ly_no_network)
    View layoutEmpty;
    @BindView(R.id.tv_message_1)
    TextView tvMessage1;
    @BindView(R.id.tv_message_2)
    TextView tvMessage2;

    private OnSearchFragmentInteractionListener listener;

    private SearchUserAdapter adapter;

    private SearchContract.SearchPresenter presenter;

    /**
     * keyword is read from the arguments in onCreate and sent to the presenter on every search. It
     * is also given to the adapter.
     */
    private String keyword;
    private int source;

    public static SearchPeopleFragment newInstance(String keyword, int source) {
        SearchPeopleFragment fragment = new SearchPeopleFragment();
        Bundle args = new Bundle();
        args.putString("keyword", keyword);
        args.putInt("source", source);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            keyword = getArguments().getString("keyword");
            source = getArguments().getInt("source");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_list, container, false);
        // Fields are bound here so they are already set when onViewCreated configures the list.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The gray space header shifts layout positions away from data positions, which is why
        // logVisibleItems converts each position with getDataPosition.
        LoadingMoreView footView = new LoadingMoreView(getContext());
        listView.setFootView(footView);
        View space = LayoutInflater.from(getContext()).inflate(R.layout.common_gray_space, listView, false);
        listView.addHeaderView(space);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SearchUserAdapter(this, getPageName(), getSourceName(), keyword, new SearchUserAdapter.SearchUserListener() {
            @Override
            public void onUserClick(SearchUser user) {
                EventLogger.getInstance(QuasaToApplication.getAppContext()).logEvent("search", "click_search_people_tab_user");
                // Logs an analytics click event before handing the user to the host.
                listener.onUserClicked(user);
            }

            @Override
            public void onFollowClick(SearchUser user) {
                followUser(user.getId());
            }

            @Override
            public void onMoreClick() {
                if (listener != null) {
                    listener.onFeedbackClicked();
                }
            }
        });
        listView.setAdapter(adapter);
        // Pull-to-refresh is off, so the empty onRefresh below is never needed. Only load-more
        // drives paging.
        listView.setPullRefreshEnabled(false);
        listView.setLoadingMoreEnabled(true);
        listView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Paging goes through the presenter, so a presenter must be attached before the
                // user scrolls to the end.
                presenter.loadHistory();
            }
        });
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Logs only when scrolling settles, not on every frame, so one gesture gives one
                // pass over the visible rows.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    logVisibleItems();
                }
            }
        });
        // Starting state: the no-network layout is hidden and only the second message line,
        // showing the network error tip, is visible.
        layoutEmpty.setVisibility(View.GONE);
        tvMessage1.setVisibility(View.GONE);
        tvMessage2.setText(R.string.network_error_tips);
        // Keeps the follow buttons in sync with follows made elsewhere in the app, for as long as
        // the disposable lives.
        addDisposable(UserManager.INSTANCE.observeFollowEvents().subscribe(this::onFollowEvent));
    }

    private void onFollowEvent(FollowEvent event) throws Exception {
        adapter.updateFollowState(event.getUserID(), event.isFollow());
    }

    /**
     * Walks the visible layout positions and rebinds each search row through the adapter at its
     * data position. The last position is clamped to itemCount - 1, so positions 0 to 6 on a
     * 5-item adapter become 0 to 4. A failure on one row is swallowed so the other rows are still
     * processed, and a single log upload follows the loop.
     */
    private void logVisibleItems() {
        RecyclerView.LayoutManager lm = listView.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            RecyclerView.Adapter adapter = listView.getAdapter();
            if (adapter == null || adapter.getItemCount() == 0)
                return;
            int firstPos = ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
            int lastPos = Math.min(((LinearLayoutManager) lm).findLastVisibleItemPosition(), adapter.getItemCount() - 1);
            // Both ends are checked because findFirst/LastVisibleItemPosition return -1
            // (NO_POSITION) when nothing has been laid out.
            if (firstPos >= 0 && lastPos >= 0) {
                for (int i = firstPos; i <= lastPos; i++) {
                    try {
                        RecyclerView.ViewHolder holder = listView.findViewHolderForLayoutPosition(i);
                        if (holder instanceof BaseSearchAdapter.SearchBaseViewHolder) {
                            this.adapter.bindHolder(holder, listView.getDataPosition(i));
                        }
                    } catch (Exception e) {
                        //ignore
                    }
                }
                LogManager.INSTANCE.uploadLogAsync();
            }
        }
    }

    @Override
    public void onStop() {
        // The presenter is stopped whenever the fragment leaves the foreground. presenter may
        // still be null if none was attached.
        super.onStop();
        if (presenter != null) {
            presenter.stop();
        }
    }

    @OnClick(R.id.ll_nodata_refresh)
    public void reConnect() {
        layoutEmpty.setVisibility(View.GONE);
        presenter.search(keyword);
    }

    @OnClick(R.id.tv_feedback_click)
    public void goFeedBack() {
        if (listener != null) {
            listener.onFeedbackClicked();
        }
    }

    @Override
    public void onLazyLoad(boolean isInit) {
        if (isInit && presenter != null) {
            presenter.search(keyword);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnSearchFragmentInteractionListener) {
            listener = (OnSearchFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnSearchFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Cleared on detach so the host activity is not kept alive. onMoreClick and goFeedBack
        // check for null for this reason.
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
    public void showSearchError(String err) {

    }

    @Override
    public void showResult(List<SearchUser> results) {
        // A null or empty result hides the list and shows the empty view. The 100 ms delay lets
        // the new rows lay out before logVisibleItems reads their positions.
        if (results == null || results.size() == 0) {
            listView.setVisibility(View.GONE);
            resultEmptyView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            resultEmptyView.setVisibility(View.GONE);
            adapter.addUsers(results);
        }
        listView.postDelayed(() -> logVisibleItems(), 100);
    }

    @Override
    public void appendResult(List<SearchUser> results) {
        // An empty page turns load-more off for good on this list, so no further loadHistory calls
        // follow.
        if (ListUtils.isEmpty(results)) {
            listView.setLoadingMoreEnabled(false);
        }
        adapter.showUsers(results);
    }

    @Override
    public void showSearching() {
        if (resultEmptyView != null) {
            resultEmptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showEmpty() {
        if (layoutEmpty != null) {
            layoutEmpty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideKeyboard() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void setLoadingMore(boolean hasMore) {
        // Ends the footer's loading state after each page.
        if (listView != null) {
            listView.loadMoreComplete();
        }
    }

    @Override
    public void setPresenter(SearchContract.SearchPresenter presenter) {
        attachPresenter(presenter);
    }

    /**
     * The reference is only stored. The search itself waits for onLazyLoad or reConnect.
     */
    public void attachPresenter(SearchContract.SearchPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * 关注
     */
    private void followUser(final String userId) {
        // On success the row for userId is marked as followed and a success toast shows. API
        // errors and network errors each show their own toast, and onFinish does nothing.
        final ApiSubscriber<FollowResponseBean> subscriber = new ApiSubscriber<FollowResponseBean>() {
            public void onApiSuccess(FollowResponseBean followBean) {
                onData(followBean);
            }

            public void onData(FollowResponseBean followBean) {
                adapter.updateFollowState(userId, true);
                ToastUtilsKt.showToast(ResourceUtils.getString(R.string.follow_success));
            }

            @Override
            public void showError(int code, String message) {
                ToastUtilsKt.showToast(ResourceUtils.getString(R.string.follow_fail));
            }

            @Override
            public void onNetworkError() {
                ToastUtilsKt.showToast(ResourceUtils.getString(R.string.network_error));
            }

            @Override
            public void onFinish() {
            }
        };
        // "find_friend" is passed as the follow source. The subscriber's disposable is added so
        // the request belongs to the fragment's disposables.
        UserManager.INSTANCE.follow("find_friend", userId).subscribe(subscriber);
        addDisposable(subscriber.getDisposable());
    }

    @Override
    public void showHistoryItem(List<SearchUser> userList){
        //do nothing
    }
}
