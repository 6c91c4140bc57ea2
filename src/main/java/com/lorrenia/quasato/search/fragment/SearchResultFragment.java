/*
 * Shows search results as swipeable tabs. onCreate reads the keyword, source, starting tab and
 * search type from the arguments and builds a SearchAllPresenter2, and onViewCreated then asks
 * that presenter to search for the keyword. When a SearchAllBean arrives through showResult,
 * showSearchResult picks one of three pager adapters by search type, connects it to the ViewPager
 * and SlidingTabLayout, and moves to the starting tab. Tabs can later be changed by swiping or by
 * StringHolder events on the RxBus. Both paths look the tab up by key on the adapter, and page
 * changes are reported to the hosting activity, which must implement
 * OnSearchFragmentInteractionListener.
 */
package com.lorrenia.quasato.search.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.flyco.tablayout.SlidingTabLayout;
import com.lorrenia.config.AppConfig;
import com.lorrenia.framework.fragment.BaseFragment3;
import com.lorrenia.framework.utils.DeepLinks;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.UrlRouter;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.framework.utils.keyboard.KeyboardUtils;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.event.StringHolder;
import com.lorrenia.quasato.general.bean.SearchAllBean;
import com.lorrenia.quasato.general.collab.SearchContract;
import com.lorrenia.quasato.live.adapter.LiveSearchPagerAdapter;
import com.lorrenia.quasato.search.KtvSourceHelper;
import com.lorrenia.quasato.search.OnSearchFragmentInteractionListener;
import com.lorrenia.quasato.search.adapter.SearchAllPagerAdapter;
import com.lorrenia.quasato.search.adapter.SearchPagerAdapter;
import com.lorrenia.quasato.search.adapter.SearchTabPagerAdapter;
import com.lorrenia.quasato.search.presenter.SearchAllPresenter2;

import io.reactivex.functions.Consumer;

public class SearchResultFragment extends BaseFragment3 implements SearchContract.SearchView {

    @BindView(R.id.lyt_result)
    View layoutSearchResult;
    @BindView(R.id.tabLayout)
    SlidingTabLayout tabLayout;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.pb_loading)
    View progressBar;
    @BindView(R.id.ly_no_network)
    View layoutEmpty;
    @BindView(R.id.tv_message_1)
    TextView tvMessage1;
    @BindView(R.id.tv_message_2)
    TextView tvMessage2;
    @BindView(R.id.tv_refresh)
    TextView reconnect;

    /**
     * Passed both to the presenter's search and to every pager adapter built in showSearchResult.
     */
    private String keyword;
    private OnSearchFragmentInteractionListener listener;
    private SearchPagerAdapter pagerAdapter;
    private SearchAllPresenter2 presenter;
    /**
     * Stays -1 unless the "source" argument is present, and is passed to the pager adapter.
     * setupCurrentTab compares it with 8, 9 and 10.
     */
    private int source = -1;
    private int searchType;
    /**
     * Key of the tab to open first, looked up with getPositionByKey in setupCurrentTab.
     */
    private String tab;
    public static final String TAG = SearchResultFragment.class.getSimpleName();

    /**
     * Every SearchView callback here takes Object and casts it to SearchAllBean, so a result of
     * any other type throws ClassCastException.
     */
    @Override
    public void showResult(Object o) {
        showSearchResult((SearchAllBean) o);
    }

    @Override
    public void appendResult(Object o) {
        showMoreResult((SearchAllBean) o);
    }

    @Override
    public void showHistoryItem(Object o) {
        showRecommendResult((SearchAllBean) o);
    }

    @Override
    public void setPresenter(Object o) {
        bindPresenter((SearchContract.SearchPresenter) o);
    }

    /**
     * The argument keys written here must match the ones read back in onCreate.
     */
    public static SearchResultFragment newInstance(String keyword, int source, String tab, int searchType) {
        SearchResultFragment fragment = new SearchResultFragment();
        Bundle args = new Bundle();
        args.putString("keyword", keyword);
        args.putInt("source", source);
        args.putString("tab", tab);
        args.putInt("search_type", searchType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // With no arguments the fields keep their defaults: keyword null, source -1, tab null and
        // searchType 0. The "all" default for tab only applies when arguments exist but lack the
        // key.
        if(this.getArguments() != null) {
            this.keyword = this.getArguments().getString("keyword");
            this.source = this.getArguments().getInt("source", -1);
            this.tab = this.getArguments().getString("tab", "all");
            this.searchType = this.getArguments().getInt("search_type");
        }

        // Built here so it already exists when onViewCreated calls search, and it is given the
        // search type read just above.
        this.presenter = new SearchAllPresenter2(this, this.searchType);
    }

    public void bindPresenter(SearchContract.SearchPresenter presenter) {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_result, container, false);
        ButterKnife.bind(this, view);
        // Binding comes first, so selectTab finds viewPager set when an event arrives.
        this.addDisposable(RxBus.getInstance().toObservable(StringHolder.class).subscribe((Consumer<StringHolder>) this::selectTab));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts with the no-network layout and its first message hidden; only the second message
        // gets text.
        this.layoutEmpty.setVisibility(8);
        this.tvMessage1.setVisibility(8);
        this.tvMessage2.setText(R.string.search_network_error_tips);
        // The refresh button is labelled with R.string.SING, and clicking the refresh area opens a
        // deep link instead of searching again.
        this.reconnect.setText(R.string.SING);
        // The search starts only after ButterKnife has bound the views that the result callbacks
        // write to.
        this.presenter.search(this.keyword);
    }

    /**
     * No id is given here. SearchResultFragment_ViewBinding attaches this handler to
     * ll_nodata_refresh.
     */
    @OnClick
    public void reConnect() {
        Context context = this.getContext();
        // A click that arrives while the fragment has no context is ignored.
        if(context != null) {
            UrlRouter.INSTANCE.openUrl(context, DeepLinks.getSingMySongUrl());
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // An incompatible host fails at attach time. The listener is cleared again in onDetach, so
        // code that runs later checks it for null.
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
    }

    @Override
    public void onDetach() {
        this.listener = null;
        super.onDetach();
    }

    /**
     * Does nothing before the views are bound or before showSearchResult has set an adapter,
     * because a null adapter fails the instanceof test.
     */
    public void selectTab(StringHolder holder) {
        if(this.viewPager != null) {
            PagerAdapter adapter = this.viewPager.getAdapter();
            if(adapter instanceof SearchPagerAdapter) {
                int position = ((SearchPagerAdapter)adapter).getPositionByKey(holder.text);
                this.viewPager.setCurrentItem(position);
            }
        }

    }

    public void showMoreResult(SearchAllBean bean) {
    }

    public void showRecommendResult(SearchAllBean bean) {
    }

    @Override
    public void showSearchError(String word) {
    }

    public void showSearchResult(SearchAllBean bean) {
        // Results that arrive after the fragment is removed are dropped, since
        // getChildFragmentManager needs an attached fragment.
        if(this.isAdded()) {
            // The KTV check comes before the live check. Any other type falls through to
            // SearchTabPagerAdapter, the only adapter that is also given searchType.
            if(KtvSourceHelper.isKtvSearch(this.searchType)) {
                Logger2.debug(TAG, "jdoe--->KtvSearchPageAdapter");
                this.pagerAdapter = new SearchAllPagerAdapter(this.getChildFragmentManager(), bean, this.keyword, this.source);
            } else if(KtvSourceHelper.isLiveSearch(this.searchType)) {
                this.pagerAdapter = new LiveSearchPagerAdapter(this.getChildFragmentManager(), bean, this.keyword, this.source);
            } else {
                this.pagerAdapter = new SearchTabPagerAdapter(this.getChildFragmentManager(), bean, this.keyword, this.source, this.searchType);
            }

            int count = this.pagerAdapter.getCount();
            // Keeps every page alive off screen. For example, 4 tabs give a limit of 3. With a
            // single page the value is 0, which ViewPager raises to its minimum of 1.
            this.viewPager.setOffscreenPageLimit(count - 1);
            this.viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Each page change hides the soft keyboard and then reports the adapter's type
                    // at the new position, but only while a listener is attached.
                    KeyboardUtils.hideKeyboard(SearchResultFragment.this.getActivity());
                    if(SearchResultFragment.this.listener != null) {
                        PagerAdapter adapter = SearchResultFragment.this.viewPager.getAdapter();
                        if(adapter instanceof SearchPagerAdapter) {
                            SearchResultFragment.this.listener.onTabSelected(((SearchPagerAdapter)adapter).getTypeAt(position));
                        }
                    }

                }
            });
            // The tab strip is connected after setAdapter so it has an adapter to build its tabs
            // from.
            this.viewPager.setAdapter(this.pagerAdapter);
            this.tabLayout.setViewPager(this.viewPager);
            this.setupCurrentTab();
        }

    }

    private void setupCurrentTab() {
        // Starts from the position of the requested tab key. For a normal search with
        // isOptionalFeatureD on, source 8, 9 or 10 overrides it with the "song", "artist" or
        // "people" tab. For example, source 9 opens "artist" whatever tab was passed.
        int position = this.pagerAdapter.getPositionByKey(this.tab);
        if(AppConfig.INSTANCE.isOptionalFeatureD() && KtvSourceHelper.isNormalSearch(this.searchType)) {
            switch(this.source) {
                case 8:
                    position = this.pagerAdapter.getPositionByKey("song");
                    break;
                case 9:
                    position = this.pagerAdapter.getPositionByKey("artist");
                    break;
                case 10:
                    position = this.pagerAdapter.getPositionByKey("people");
                    break;
                default:
                    position = this.pagerAdapter.getPositionByKey(this.tab);
            }
        }

        this.viewPager.setCurrentItem(position);
    }

    @Override
    public void setLoadingMore(boolean loading) {
    }

    @Override
    public void showSearching() {
        // showSearching and showEmpty both reveal the no-network layout. The null check covers
        // calls made after unbind has cleared the view fields.
        if(this.layoutEmpty != null) {
            this.layoutEmpty.setVisibility(0);
        }

    }

    @Override
    public void showEmpty() {
        if(this.layoutEmpty != null) {
            this.layoutEmpty.setVisibility(0);
        }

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
