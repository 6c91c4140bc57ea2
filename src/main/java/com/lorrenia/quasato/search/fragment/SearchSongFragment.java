/*
 * Lists song search results in an XRecyclerView topped by a header block holding a separator, a
 * suggested-word label, a feedback row and a section title. The presenter is supplied from outside
 * through setPresenter. It runs a search each time the fragment becomes visible, loads more on
 * request, and returns data through showResult, appendResult, refreshResult and showHistoryItem.
 * Song, sing and feedback clicks go to the hosting OnSearchFragmentInteractionListener. Item
 * exposure is logged whenever scrolling stops and 100 ms after a result is shown. For a
 * SearchSongPresenter with search type 1, a native ad inserter is attached to the list and
 * released with the view.
 */
package com.lorrenia.quasato.search.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.log.LogManager;
import com.lorrenia.framework.log.source.LogSource;
import com.lorrenia.framework.utils.CollectionUtils;
import com.lorrenia.framework.utils.ListUtils;
import com.lorrenia.framework.utils.ScreenUtils2;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.general.bean.SearchSong;
import com.lorrenia.quasato.general.collab.SearchContract;
import com.lorrenia.quasato.general.view.recyclerview.LoadingMoreView;
import com.lorrenia.quasato.general.view.recyclerview.XRecyclerView;
import com.lorrenia.quasato.nativead.NativeAdInserter;
import com.lorrenia.quasato.nativead.NativeAdPage;
import com.lorrenia.quasato.search.OnSearchFragmentInteractionListener;
import com.lorrenia.quasato.search.adapter.BaseSearchAdapter;
import com.lorrenia.quasato.search.adapter.SearchSongAdapter;
import com.lorrenia.quasato.search.presenter.SearchSongPresenter;

import java.util.List;

public class SearchSongFragment extends BaseFragment3 implements LogSource, SearchContract.SearchView {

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
     * Pixel height filled in by the binding class, and used as the section header's height in
     * onViewCreated.
     */
    @BindDimen(R.dimen.margin_normal_36)
    int mSectionHeaderHeight;
    private TextView sectionHeader;

    private SearchContract.SearchPresenter presenter;
    private SearchSongAdapter adapter;
    private OnSearchFragmentInteractionListener listener;
    /**
     * Set by showSearchError. While it is non-empty, clicked or sung songs are flagged with
     * setWithSuggest(true).
     */
    private String suggestWord;

    private View suggestLabel;
    private View feedbackView;
    private TextView suggestText;

    private String keyword;

    private TextView clickView;
    /**
     * Created only in the ad case in onViewCreated and otherwise left null, which onDestroyView
     * checks.
     */
    private NativeAdInserter nativeAdManager;

    //分类
    private int searchType;
    /**
     * Read with getInt, so it is 0 when the argument is absent.
     */
    private int source;

    /**
     * These callbacks cast to a raw List and pass it on unchecked, so the element types are not
     * verified here.
     */
    @Override
    public void showResult(Object o) {
        showSearchResult((List) o);
    }

    @Override
    public void appendResult(Object o) {
        showMoreResult((List) o);
    }

    @Override
    public void showHistoryItem(Object o) {
        showRecommendResult((List) o);
    }

    /**
     * Overload resolution picks appendResult(List) rather than appendResult(Object), so a refresh
     * replaces the adapter data. appendResult(Object) instead appends through showMoreResult.
     */
    @Override
    public void refreshResult(Object o) {
        appendResult((List) o);
    }

    @Override
    public void setPresenter(Object o) {
        bindPresenter((SearchContract.SearchPresenter) o);
    }

    /**
     * The keyword is stored under "key_word", which is the key onCreate reads, unlike the
     * "keyword" key used by SearchResultFragment.
     */
    public static SearchSongFragment newInstance(String keyword, int source, int searchType) {
        SearchSongFragment fragment = new SearchSongFragment();
        Bundle args = new Bundle();
        args.putString("key_word", keyword);
        args.putInt("source", source);
        args.putInt("search_type", searchType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must run before onViewCreated for the ad inserter to be attached, because that step checks
     * the presenter's type.
     */
    public void bindPresenter(SearchContract.SearchPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public String getCurrentPageName() {
        return "search_result";
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without arguments keyword stays null and source and searchType stay 0.
        if(this.getArguments() != null) {
            this.keyword = this.getArguments().getString("key_word");
            this.source = this.getArguments().getInt("source");
            this.searchType = this.getArguments().getInt("search_type");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        final LoadingMoreView loadingMoreView = new LoadingMoreView(this.getContext());
        this.listView.setFootView(loadingMoreView);
        this.listView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        // The adapter gets the page and source names and the keyword for its own logging, plus
        // callbacks that forward clicks to the listener.
        this.adapter = new SearchSongAdapter(this, this.getCurrentPageName(), this.getSourceName(), this.keyword, this.searchType, new SearchSongAdapter.SongClickListener() {
            @Override
            public void onSongClick(SearchSong song) {
                // For search type 4 a song click does nothing: no event is logged and no callback
                // runs. Sing clicks are still forwarded.
                if(SearchSongFragment.this.searchType != 4) {
                    com.lorrenia.quasato.analytics.EventLogger.getInstance(QuasaToApplication.getAppContext()).logEvent("search", "click_search_song_tab_song", "song_detail");
                    song.setWithSuggest(!TextUtils.isEmpty(SearchSongFragment.this.suggestWord));
                    SearchSongFragment.this.listener.onSongClicked(song);
                }

            }

            @Override
            public void onSingClick(SearchSong song) {
                com.lorrenia.quasato.analytics.EventLogger.getInstance(QuasaToApplication.getAppContext()).logEvent("search", "click_search_song_tab_song", "song_sing");
                song.setWithSuggest(!TextUtils.isEmpty(SearchSongFragment.this.suggestWord));
                SearchSongFragment.this.listener.onSongSing(song);
            }

            @Override
            public void onFeedbackClick() {
                SearchSongFragment.this.listener.onFeedbackClicked();
            }
        });
        this.listView.setAdapter(this.adapter);
        // Pull-to-refresh is off and load-more is on. Reaching the end asks the presenter's
        // loadHistory for more.
        this.listView.setPullRefreshEnabled(false);
        this.listView.setLoadingMoreEnabled(true);
        this.listView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                SearchSongFragment.this.presenter.loadHistory();
            }

            @Override
            public void onRefresh() {
            }
        });
        this.listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int state) {
                super.onScrollStateChanged(recyclerView, state);
                // State 0 is RecyclerView's idle state, so exposure is reported once per settled
                // scroll rather than on every frame.
                if(state == 0) {
                    SearchSongFragment.this.reportExposure();
                }

            }
        });
        // A vertical container added as a single list header. Its children are, in order, a
        // separator, the suggest label, the feedback row and the section header, and all but the
        // separator start hidden.
        LinearLayout linearLayout = new LinearLayout(this.getContext());
        linearLayout.setOrientation(1);
        int screenWidth = ScreenUtils2.getScreenWidth();
        View separator = LayoutInflater.from(this.getContext()).inflate(R.layout.common_gray_space, this.listView, false);
        linearLayout.addView(separator);
        this.suggestLabel = LayoutInflater.from(this.getContext()).inflate(R.layout.item_search_suggest_label, this.listView, false);
        this.suggestLabel.setVisibility(8);
        this.suggestText = (TextView)this.suggestLabel.findViewById(R.id.tv_name);
        this.suggestText.setOnClickListener(clicked -> this.onSuggestClick(clicked));
        // Screen width with wrap-content height (-2).
        linearLayout.addView(this.suggestLabel, new LinearLayout.LayoutParams(screenWidth, -2));
        this.feedbackView = LayoutInflater.from(this.getContext()).inflate(R.layout.item_search_feedback, linearLayout, false);
        this.feedbackView.setVisibility(8);
        this.clickView = (TextView)this.feedbackView.findViewById(R.id.tv_click);
        this.clickView.setOnClickListener(clicked -> this.onFeedbackClick(clicked));
        linearLayout.addView(this.feedbackView);
        this.sectionHeader = (TextView)LayoutInflater.from(this.getContext()).inflate(R.layout.search_section_header, this.listView, false);
        this.sectionHeader.setVisibility(8);
        linearLayout.addView(this.sectionHeader, new LinearLayout.LayoutParams(screenWidth, this.mSectionHeaderHeight));
        this.listView.addHeaderView(linearLayout);
        this.layoutEmpty.setVisibility(8);
        this.tvMessage1.setVisibility(8);
        this.tvMessage2.setText(R.string.network_error_tips);
        // The ad inserter is set up only when a SearchSongPresenter was already bound and
        // searchType is 1. It gets the page key and the list before it is handed to the presenter.
        if(this.presenter instanceof SearchSongPresenter && this.searchType == 1) {
            this.nativeAdManager = NativeAdInserter.Factory.createSequential();
            this.nativeAdManager.setPage(NativeAdPage.SEARCH_SONGS_PAGE.getKey());
            this.nativeAdManager.setRecyclerView(this.listView);
            ((SearchSongPresenter)this.presenter).setNativeAdInserter(this.nativeAdManager);
        }

    }

    private void onSuggestClick(View view) {
        // Tapping the suggested word starts a new search for that text, passing the code 6 to
        // performSearch.
        this.listener.performSearch(((TextView)view).getText().toString(), 6);
    }

    private void onFeedbackClick(View view) {
        EventLogger.getInstance().logClick("search_result", "search_feedback", null, CollectionUtils.mapOf("keyword", this.keyword));
        this.listener.onFeedbackClicked();
    }

    /**
     * Logs every visible item that has a search view holder, then uploads the logs once. The last
     * position is clamped to itemCount - 1. For example, visible positions 2 to 9 with 8 items
     * give 2 to 7. Each holder is logged with listView.getDataPosition of its layout position.
     */
    private void reportExposure() {
        RecyclerView.LayoutManager layoutManager = this.listView.getLayoutManager();
        if(layoutManager instanceof LinearLayoutManager) {
            RecyclerView.Adapter adapter = this.listView.getAdapter();
            if(adapter != null && adapter.getItemCount() != 0) {
                LinearLayoutManager manager = (LinearLayoutManager)layoutManager;
                int first = manager.findFirstVisibleItemPosition();
                int last = Math.min(manager.findLastVisibleItemPosition(), adapter.getItemCount() - 1);
                // LinearLayoutManager returns -1 when nothing is laid out, so the report is
                // skipped.
                if(first < 0 || last < 0) {
                    return;
                }

                for(int position = first; position <= last; ++position) {
                    try {
                        RecyclerView.ViewHolder holder = this.listView.findViewHolderForLayoutPosition(position);
                        if(holder instanceof BaseSearchAdapter.SearchBaseViewHolder) {
                            this.adapter.logExposure(holder, this.listView.getDataPosition(position));
                        }
                    } catch (Exception e) {
                        // a failing item does not stop the exposure report
                    }
                }

                LogManager.INSTANCE.uploadLogAsync();
            }
        }

    }

    /**
     * Each time the fragment becomes visible the search runs again. Each time it is hidden,
     * registerAdCallbacks is called on a SearchSongPresenter.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        if(visible) {
            if(this.presenter != null) {
                this.presenter.search(this.keyword);
            }
        }

        if(!visible) {
            if(this.presenter instanceof SearchSongPresenter) {
                ((SearchSongPresenter)this.presenter).registerAdCallbacks();
            }
        }

    }

    /**
     * Bound to ll_nodata_refresh by the binding class. It hides the no-network layout and repeats
     * the search.
     */
    @OnClick
    public void reConnect() {
        this.layoutEmpty.setVisibility(8);
        this.presenter.search(this.keyword);
    }

    @OnClick
    public void goFeedBack() {
        if(this.listener != null) {
            this.listener.onFeedbackClicked();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // The next search starts in onVisibilityChanged.
        if(this.presenter != null) {
            this.presenter.unsubscribe();
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof OnSearchFragmentInteractionListener) {
            this.listener = (OnSearchFragmentInteractionListener)context;
        } else {
            StringBuilder message = (new StringBuilder()).append(context.toString());
            throw new RuntimeException(message.append(" must implement OnSearchFragmentInteractionListener").toString());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases any ads inserted into the list, which is unbound along with the view.
        if(this.nativeAdManager != null) {
            this.nativeAdManager.releaseAll();
        }

    }

    @Override
    public void onDetach() {
        this.listener = null;
        super.onDetach();
    }

    /**
     * A non-empty list replaces the adapter data and shows the list. A null or empty one hides the
     * list and shows the empty-result view. Either way exposure is reported 100 ms later, giving
     * the list time to lay out.
     */
    public void showSearchResult(List<Object> list) {
        if(list != null && list.size() != 0) {
            this.listView.setVisibility(0);
            this.resultEmptyView.setVisibility(8);
            this.adapter.setData(list);
        } else {
            this.listView.setVisibility(8);
            this.resultEmptyView.setVisibility(0);
        }

        this.listView.postDelayed(() -> this.reportExposure(), 100L);
    }

    public void showMoreResult(List<Object> list) {
        // An empty or null page turns off further load-more, but the list is still passed to
        // addData.
        if(ListUtils.isEmpty(list)) {
            this.listView.setLoadingMoreEnabled(false);
        }

        this.adapter.addData(list);
    }

    /**
     * Shows recommended songs under a titled section header together with the feedback row, and
     * logs that the feedback row was shown. An empty list hides all of them and shows the
     * empty-result view.
     */
    public void showRecommendResult(List<Object> list) {
        if(list != null && list.size() != 0) {
            this.resultEmptyView.setVisibility(8);
            this.feedbackView.setVisibility(0);
            this.listView.setVisibility(0);
            this.sectionHeader.setVisibility(0);
            this.sectionHeader.setText(R.string.search_recommend_songs_title);
            this.adapter.setData(list);
            EventLogger.getInstance().logShow("search_result", "search_feedback", null, CollectionUtils.mapOf("keyword", this.keyword));
        } else {
            this.listView.setVisibility(8);
            this.sectionHeader.setVisibility(8);
            this.feedbackView.setVisibility(8);
            this.resultEmptyView.setVisibility(0);
        }

    }

    /**
     * Unlike showMoreResult, this replaces the adapter data with setData instead of appending it.
     */
    public void appendResult(List<Object> list) {
        if(ListUtils.isEmpty(list)) {
            this.listView.setLoadingMoreEnabled(false);
        }

        this.adapter.setData(list);
    }

    @Override
    public void showSearchError(String word) {
        // Shows the presenter's word as a tappable suggestion and stores it for the withSuggest
        // flag.
        this.suggestLabel.setVisibility(0);
        this.suggestText.setText(word);
        this.suggestWord = word;
        com.lorrenia.quasato.analytics.EventLogger.getInstance(QuasaToApplication.getAppContext()).logEvent("search", "show_search_suggest_word");
    }

    @Override
    public void setLoadingMore(boolean loading) {
        // The argument is ignored, and every call ends the load-more state.
        this.listView.loadMoreComplete();
    }

    @Override
    public void showSearching() {
        // Reveals the empty-result view, while showEmpty below reveals the no-network layout.
        if(this.resultEmptyView != null) {
            this.resultEmptyView.setVisibility(0);
        }

    }

    @Override
    public void showEmpty() {
        if(this.layoutEmpty != null) {
            this.layoutEmpty.setVisibility(0);
        }

    }

    @Override
    public String getSourceName() {
        return "search_result";
    }

    @Override
    public void hideLoading() {
        // Sets the progress bar visible (0), while hideKeyboard below sets it gone (8).
        this.progressBar.setVisibility(0);
    }

    @Override
    public void hideKeyboard() {
        this.progressBar.setVisibility(8);
    }
}
