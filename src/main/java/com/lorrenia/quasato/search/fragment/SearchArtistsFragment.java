/*
 * Shows artist and user search results in a load-more list topped by one composite header view.
 * The keyword comes from the arguments that newInstance builds. A presenter, set through
 * setPresenter, fills the list through the SearchView callbacks. Each time the fragment becomes
 * visible it searches the keyword again, reaching the end of the list asks the presenter for more,
 * and each stop in scrolling reports exposure for the rows on screen. The host context must
 * implement OnSearchFragmentInteractionListener, or onAttach throws; that listener handles artist
 * clicks, feedback and suggested searches.
 */
package com.lorrenia.quasato.search.fragment;

import com.lorrenia.framework.log.model.LogRecordBean;
import com.lorrenia.quasato.util.ProfileNavigator;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrenia.framework.fragment.BaseFragment3;
import com.lorrenia.framework.log.LogManager;
import com.lorrenia.framework.log.source.LogSource;
import com.lorrenia.framework.utils.ActivityHelper;
import com.lorrenia.framework.utils.ListUtils;
import com.lorrenia.framework.utils.ScreenUtils2;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.analytics.EventLogger;
import com.lorrenia.quasato.general.bean.SearchArtist;
import com.lorrenia.quasato.general.collab.SearchContract;
import com.lorrenia.quasato.general.view.recyclerview.LoadingMoreView;
import com.lorrenia.quasato.general.view.recyclerview.XRecyclerView;
import com.lorrenia.quasato.search.OnSearchFragmentInteractionListener;
import com.lorrenia.quasato.search.adapter.BaseSearchAdapter;
import com.lorrenia.quasato.search.adapter.SearchArtistsAdapter;

import java.util.List;

/**
 * 搜索结果的人layout
 */
public class SearchArtistsFragment extends BaseFragment3 implements LogSource, SearchContract.SearchView<List<SearchArtist>> {

    @BindView(R.id.list)
    XRecyclerView listView;

    @BindView(R.id.search_result_empty)
    View resultEmptyView;

    @BindView(R.id.pb_loading)
    View progressBar;

    @BindView(R.id.ly_no_network)
    View layoutEmpty;

    @BindView(R.id.tv_message_1)
    TextView tvMessage1;

    @BindView(R.id.tv_message_2)
    TextView tvMessage2;

    @BindView(R.id.tv_name)
    TextView tvName;

    @BindView(R.id.tv_message)
    TextView tvMessage;

    /**
     * Pixel height given to the no-content block inside the header.
     */
    @BindDimen(R.dimen.margin_normal_138)
    int mNoContentHeight;

    /**
     * Pixel height given to the section header inside the header.
     */
    @BindDimen(R.dimen.margin_normal_36)
    int mSectionHeaderHeight;

    private OnSearchFragmentInteractionListener searchFragmentListener;
    private SearchContract.SearchPresenter presenter;
    private String keyWord;
    private int source;
    private int searchType;
    private SearchArtistsAdapter adapter;
    private TextView suggestText;
    private View suggestView;
    private View noContentView;
    private TextView sectionHeaderView;

    /**
     * The argument keys "key_word", "source" and "search_type" must match the ones onCreate reads
     * back.
     */
    public static SearchArtistsFragment newInstance(String keyWord, int source, int searchType) {
        SearchArtistsFragment fragment = new SearchArtistsFragment();
        Bundle args = new Bundle();
        args.putString("key_word", keyWord);
        args.putInt("source", source);
        args.putInt("search_type", searchType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, keyWord stays null and source and searchType stay 0.
        if (getArguments() != null) {
            keyWord = getArguments().getString("key_word");
            source = getArguments().getInt("source");
            searchType = getArguments().getInt("search_type");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_list, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The loading footer is only attached while the context is still alive.
        if (!ActivityHelper.isContextDestroyed(getContext())) {
            LoadingMoreView footerView = new LoadingMoreView(getContext());
            listView.setFootView(footerView);
        }

        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SearchArtistsAdapter(this, getPageName(), getSourceName(), keyWord,
                new BaseSearchAdapter.ItemActionListener<SearchArtist>() {
                    @Override
                    public void onItemAction(SearchArtist item) {
                        // Artists go to the host listener. Any other entry is treated as a user
                        // and opens that user's profile, tagged with this page's log names. Each
                        // branch logs its own click event first.
                        if (item.isArtist) {
                            EventLogger.getInstance(QuasaToApplication.getAppContext()).logEvent("search", "click_search_singer_tab_singer");
                            searchFragmentListener.onArtistClicked(item);
                        } else {
                            EventLogger.getInstance(QuasaToApplication.getAppContext()).logEvent("search", "click_search_singer_tab_user");
                            ProfileNavigator.openProfile(getActivity(), item.id, new LogRecordBean(getPageName(), getSourceName(), 0));
                        }
                    }

                    @Override
                    public void onEmptyAction() {
                        // The listener is cleared in onDetach, so it may be null here.
                        if (searchFragmentListener != null) {
                            searchFragmentListener.onFeedbackClicked();
                        }
                    }
                });
        listView.setAdapter(adapter);
        // Pull-to-refresh is off and load-more is on; appendResult switches load-more off once a
        // page comes back empty.
        listView.setPullRefreshEnabled(false);
        listView.setLoadingMoreEnabled(true);
        listView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Asks the presenter for the next page; results arrive through appendResult and
                // then setLoadingMore.
                presenter.loadHistory();
            }

        });

        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Exposure is reported only once scrolling has settled, not on every frame of
                // movement.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reportVisibleExposure();
                }
            }
        });

        // All fixed rows share one vertical header: gray spacer, suggestion label, no-content
        // block and section header. The last three start hidden and are shown by showSearchError
        // and showHistoryItem.
        LinearLayout headerView = new LinearLayout(getContext());
        headerView.setOrientation(LinearLayout.VERTICAL);
        // Each header child is given the full screen width.
        int arg_width = ScreenUtils2.getScreenWidth();

        View grapSpace = LayoutInflater.from(getContext()).inflate(R.layout.common_gray_space,listView,false);
        headerView.addView(grapSpace);

        suggestView = LayoutInflater.from(getContext()).inflate(R.layout.item_search_suggest_label, listView, false);
        // These header rows stay hidden until a callback reveals them.
        suggestView.setVisibility(View.GONE);
        suggestText = suggestView.findViewById(R.id.tv_name);
        // Tapping the suggestion label searches the label's text, which showSearchError set.
        suggestText.setOnClickListener(v -> onSuggestClick(v));
        headerView.addView(suggestView, new LinearLayout.LayoutParams(arg_width, ViewGroup.LayoutParams.WRAP_CONTENT));


        // 没有搜索结果结果
        noContentView = LayoutInflater.from(getContext()).inflate(R.layout.item_search_result_no_content, listView, false);
        noContentView.setVisibility(View.GONE);
        headerView.addView(noContentView, new LinearLayout.LayoutParams(arg_width, mNoContentHeight));

        sectionHeaderView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.search_section_header, listView, false);
        sectionHeaderView.setVisibility(View.GONE);
        headerView.addView(sectionHeaderView, new LinearLayout.LayoutParams(arg_width, mSectionHeaderHeight));

        // Adding everything as one header keeps these rows above the adapter's items.
        listView.addHeaderView(headerView);

        // The no-network layout starts hidden and shows only its second message line, set to the
        // network error text.
        layoutEmpty.setVisibility(View.GONE);
        tvMessage1.setVisibility(View.GONE);
        tvMessage2.setText(R.string.network_error_tips);
    }


    private void onSuggestClick(View v) {
        String keyword = ((TextView)v).getText().toString();
        searchFragmentListener.performSearch(keyword, 6); // 搜索建议的源（from）定义成6
    }

    //上报当前可见条目的exposure
    private void reportVisibleExposure() {
        // The local adapter is the one attached to the list, which may wrap the item adapter;
        // exposure itself goes through the field this.adapter. The last position is clamped to the
        // item count, so with 5 items and a last visible position of 7, end becomes 4.
        RecyclerView.LayoutManager layoutManager = listView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            RecyclerView.Adapter adapter = listView.getAdapter();
            if (adapter == null || adapter.getItemCount() == 0) {
                return;
            }
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;

            int start = linearLayoutManager.findFirstVisibleItemPosition();
            int end = linearLayoutManager.findLastVisibleItemPosition();
            end = Math.min(end, adapter.getItemCount() - 1);
            // findFirstVisibleItemPosition gives -1 when nothing is laid out, which skips the
            // report.
            if (start >= 0 && end >= 0) {
                for (int i = start; i <= end; i++) {
                    try {
                        RecyclerView.ViewHolder holder = listView.findViewHolderForLayoutPosition(i);
                        // Only result rows are reported; header and footer holders are not
                        // SearchBaseViewHolder and are passed over.
                        if (holder instanceof BaseSearchAdapter.SearchBaseViewHolder) {
                            View itemView = linearLayoutManager.findViewByPosition(i);
                            this.adapter.reportExposure(holder, itemView);
                        }
                    } catch (Exception e) {
                    }
                }
                // The logs are uploaded once, after every visible row has been queued.
                LogManager.INSTANCE.uploadLogAsync();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels in-flight requests when the fragment stops; the presenter may not be set yet.
        if (presenter != null) {
            presenter.unsubscribe();
        }
    }

    @OnClick(R.id.ll_nodata_refresh)
    public void reConnect() {
        // Hides the no-network layout and runs the same keyword again.
        layoutEmpty.setVisibility(View.GONE);
        presenter.search(keyWord);
    }

    @OnClick(R.id.tv_feedback_click)
    public void goFeedBack() {
        //跳转到feedback
        if (searchFragmentListener != null) {
            searchFragmentListener.onFeedbackClicked();
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // A search runs every time the fragment turns visible, not only the first time.
        if (visible && presenter != null) {
            presenter.search(keyWord);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnSearchFragmentInteractionListener) {
            searchFragmentListener = (OnSearchFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(
                    context.toString() + " must implement OnSearchFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Cleared before super so that callbacks which null-check it stop forwarding once the host
        // is gone.
        searchFragmentListener = null;
        super.onDetach();
    }

    @Override
    public void showResult(List<SearchArtist> userInfoList) {
        // Null or empty results hide the list and show the empty view; otherwise the adapter's
        // data is replaced.
        if (userInfoList == null || userInfoList.size() == 0) {
            listView.setVisibility(View.GONE);
            resultEmptyView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            resultEmptyView.setVisibility(View.GONE);
            adapter.setData(userInfoList);
        }
        // Delayed 100 ms so the new rows are laid out before exposure is measured.
        listView.postDelayed(this::reportVisibleExposure,100);

    }

    @Override
    public void appendResult(List<SearchArtist> userInfoList) {
        // A null or empty page ends load-more, but it is still handed to appendData.
        if (ListUtils.isEmpty(userInfoList)) {
            listView.setLoadingMoreEnabled(false);
        }
        adapter.appendData(userInfoList);
    }

    @Override
    public void showHistoryItem(List<SearchArtist> userInfoList) {
        // With recommendations, the no-content block and a section header titled with recommended
        // artists are shown above them. With none, the list, the section header and the
        // recommendations are all hidden.
        if (userInfoList == null || userInfoList.size() == 0) {
            listView.setVisibility(View.GONE);
            resultEmptyView.setVisibility(View.VISIBLE);
            sectionHeaderView.setVisibility(View.GONE);
        } else {
            noContentView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            resultEmptyView.setVisibility(View.GONE);
            sectionHeaderView.setVisibility(View.VISIBLE);
            sectionHeaderView.setText(R.string.search_recommend_artists_title);
            adapter.setData(userInfoList);
        }
    }

    @Override
    public void showSearchError(String keyWord) {
        // Reveals the suggestion header row with the given keyword; tapping it runs performSearch
        // with source 6.
        EventLogger.getInstance(QuasaToApplication.getAppContext()).logEvent("search", "show_search_suggest_word");
        suggestView.setVisibility(View.VISIBLE);
        suggestText.setText(keyWord);
    }

    @Override
    public void showSearching() {
        // Null checks cover calls that arrive after the views are unbound.
        if (resultEmptyView != null)
            resultEmptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEmpty() {
        if (layoutEmpty != null)
            layoutEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        // Makes the progress bar visible; hideKeyboard is the call that hides it again.
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideKeyboard() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void setLoadingMore(boolean loadingMore) {
        if (listView != null) {
            // Ends the load-more footer whatever value is passed.
            listView.loadMoreComplete();
        }
    }

    @Override
    public void setPresenter(SearchContract.SearchPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public String getPageName() {
        // The same name is used as both the page name and the source name in logs.
        return "search_result";
    }

    @Override
    public String getSourceName() {
        return "search_result";
    }

}
