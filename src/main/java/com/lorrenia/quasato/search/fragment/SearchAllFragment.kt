/*
 * Reads the result bean, keyword and source type from the arguments, and turns the bean into one
 * flat list of row models for a SearchResultAdapter. The adapter also gets the tweet row handlers
 * and the log parameters. A scroll listener near the list's end calls loadMorePosts, which adds a
 * loading row and asks the presenter for the next page of posts. The presenter answers through the
 * four view callbacks, which append posts, remove the loading row, mark the end of the posts and
 * free the next request. The flags hasMorePosts and loadingMore gate every request.
 */
package com.lorrenia.quasato.search.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.common.component.CommonFooterComponent
import com.lorrenia.common.component.CommonHeaderComponent
import com.lorrenia.common.view.recyclerview.trace.TraceScrollListener
import com.lorrenia.framework.fragment.mvp.MvpPageFragment
import com.lorrenia.framework.log.config.LogConfig
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.SearchAllBean
import com.lorrenia.quasato.search.OnSearchFragmentInteractionListener
import com.lorrenia.quasato.search.adapter.SearchResultAdapter
import com.lorrenia.quasato.search.bean.SearchAllBeanM
import com.lorrenia.quasato.search.model.SearchAllEmptyViewModel
import com.lorrenia.quasato.search.model.SearchAllFeedbackViewModel
import com.lorrenia.quasato.search.model.SearchAllHeaderViewModel
import com.lorrenia.quasato.search.model.SearchArtistModel
import com.lorrenia.quasato.search.model.SearchBestHeaderViewModel
import com.lorrenia.quasato.search.model.SearchBestSongModel
import com.lorrenia.quasato.search.model.SearchFooterViewModel
import com.lorrenia.quasato.search.model.SearchSongModel
import com.lorrenia.quasato.search.model.SearchTagModel
import com.lorrenia.quasato.search.model.SearchUsersModel
import com.lorrenia.quasato.search.presenter.SearchAllPresenter
import com.lorrenia.quasato.trend.bean.TrendResponseModel
import com.lorrenia.quasato.trend.bean.TrendTweetMusicAudioViewModel
import com.lorrenia.quasato.trend.bean.TrendTweetMusicVideoViewModel
import com.lorrenia.quasato.trend.page.TrendLifecycleProvider
import com.lorrenia.quasato.trend.page.TrendPageOptions
import com.lorrenia.quasato.trend.tweetaction.TrendTweetActions
import com.lorrenia.quasato.trend.tweetaction.TrendTweetPresenter
import com.lorrenia.quasato.trend.tweetaction.TrendTweetPresenter2
import com.lorrenia.quasato.trend.tweetaction.TrendTweetPresenter3

/**
 * The "all" tab of the search results, built from the search's [SearchAllBean]: the best match,
 * then one section per kind of result found (songs, singers, people, topics, tags, posts), each
 * under a header whose "more" opens that kind's tab where the pager has one. When nothing is found
 * it shows the no-result row, the feedback link and the recommended songs and singers. The posts
 * come last and page on through [SearchAllPresenter] as the list is scrolled to its end.
 */
class SearchAllFragment : MvpPageFragment<SearchResultContract.SearchResultPresenter, SearchResultContract.SearchResultView>(),
        SearchResultContract.SearchResultView {

    /**
     * Set in onCreate from the arguments. When it is null, the view shows only the no-result row
     * and the feedback row.
     */
    private var searchAll: SearchAllBean? = null
    private var keyword: String? = null
    private var sourceType: Int = 0
    /**
     * Set in onAttach, which runs before onViewCreated hands it to the adapter.
     */
    private var listener: OnSearchFragmentInteractionListener? = null

    private var recyclerView: RecyclerView? = null
    /**
     * Both are cleared in onDestroyView, so presenter callbacks that arrive after the view is gone
     * do nothing.
     */
    private var adapter: SearchResultAdapter? = null

    /** The post section is in the list and the last page asked for was not empty. */
    private var hasMorePosts = false
    /**
     * True from the moment a page is asked for until the presenter's loadMore callback, so further
     * scrolling cannot send a second request in the meantime.
     */
    private var loadingMore = false
    /**
     * A single instance, so contains and indexOf can find it in the adapter's list before it is
     * added or removed.
     */
    private val loadingRow by lazy { CommonHeaderComponent.LoadMoreItem(ResourceUtils.getString(R.string.load_more)) }

    // The tweet rows' handlers, on this page's log names.
    private val httpClient get() = QuasaToApplication.getApplicationComponent().httpClient
    /**
     * These handlers are lazy, so they are made when onViewCreated first builds the adapter. They
     * belong to the fragment, so a rebuilt view reuses them.
     */
    private val musicAudioImpl by lazy { TrendTweetPresenter2<TrendTweetMusicAudioViewModel>(PAGE_NAME, SOURCE_NAME, FOLLOW_TAG, httpClient, fragmentManager) }
    private val musicVideoImpl by lazy { TrendTweetPresenter2<TrendTweetMusicVideoViewModel>(PAGE_NAME, SOURCE_NAME, FOLLOW_TAG, httpClient, fragmentManager) }
    private val tweetImageImpl by lazy { TrendTweetPresenter(PAGE_NAME, SOURCE_NAME, FOLLOW_TAG, httpClient, fragmentManager) }
    private val tweetVideoImpl by lazy { TrendTweetActions(PAGE_NAME, SOURCE_NAME, FOLLOW_TAG, httpClient, fragmentManager) }
    private val tweetTextImpl by lazy { TrendTweetPresenter3(PAGE_NAME, SOURCE_NAME, FOLLOW_TAG, httpClient, fragmentManager) }

    /**
     * The presenter receives the keyword as it stands when the presenter is made. A null keyword
     * becomes an empty string.
     */
    override fun createPresenter(): SearchResultContract.SearchResultPresenter = SearchAllPresenter(keyword ?: "")

    override fun getCurrentPageName(): String = PAGE_NAME

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the interface leaves the listener null, and the adapter
        // then receives null.
        listener = context as? OnSearchFragmentInteractionListener
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments the defaults stay: no bean, no keyword and a source type of 0.
        arguments?.let {
            searchAll = it.getParcelable(KEY_SEARCH_ALL)
            keyword = it.getString(KEY_KEYWORD)
            sourceType = it.getInt(KEY_SOURCE_TYPE)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_search_all, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // search_key joins the keyword and the log config's last upload time, so keyword "rain"
        // with time 42 gives "rain_42". A null keyword gives "" under "keyword", but the template
        // writes "null_42".
        val extraParams = mutableMapOf<String, Any>(
                "keyword" to (keyword ?: ""),
                "search_key" to "${keyword}_${LogConfig.lastUploadTime}",
                "tab" to "all")
        val listAdapter = SearchResultAdapter(context, keyword, sourceType, listener,
                musicAudioImpl, musicVideoImpl, tweetImageImpl, tweetVideoImpl, tweetTextImpl, extraParams, null)
        adapter = listAdapter
        val list = view.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView = list
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = listAdapter
        // Rows shown once scrolling settles are reported by their components.
        list.addOnScrollListener(TraceScrollListener())
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // This cast holds because a LinearLayoutManager is set on the list just above.
                val manager = recyclerView.layoutManager as LinearLayoutManager
                // Only downward scrolls count. With 40 rows, paging starts once row 38 is the last
                // visible one. loadMorePosts checks its own flags, so repeated scroll events send
                // only one request.
                if (dy > 0 && manager.findLastVisibleItemPosition() >= listAdapter.itemCount - 2) {
                    loadMorePosts()
                }
            }
        })
        // Without a bean, hasMorePosts stays false, so this list never pages.
        val rows = searchAll?.let { buildRows(it) } ?: arrayListOf<Any>(SearchAllEmptyViewModel(), SearchAllFeedbackViewModel())
        listAdapter.b(rows)
    }

    override fun onDestroyView() {
        recyclerView = null
        adapter = null
        // loadingMore is reset so that a rebuilt view can page again. hasMorePosts is not reset
        // here; buildRows sets it again only when posts exist.
        loadingMore = false
        super.onDestroyView()
    }

    /**
     * The rows of the search result, section by section; with nothing found, the no-result row,
     * the feedback link and the recommendations.
     */
    private fun buildRows(bean: SearchAllBean): ArrayList<Any> {
        // The sections are always added in this order: best match, songs, singers, people, topics,
        // tags, then posts.
        val rows = ArrayList<Any>()
        // The best section is added only when the bean has a best song, and it has its own header
        // and footer types.
        bean.best?.song?.let { song ->
            rows.add(SearchBestHeaderViewModel(ResourceUtils.getString(R.string.search_all_best_title)))
            rows.add(SearchBestSongModel(song))
            rows.add(SearchFooterViewModel(SearchFooterViewModel.HEAD_TYPE_BEST))
        }
        if (bean.hasSongs()) {
            // The song, singer and people headers always offer "more". The topic, tag and post
            // headers offer it only when the bean's matching flag is set.
            rows.add(header(SearchAllHeaderViewModel.HEAD_TYPE_SONG, R.string.search_title_songs, true))
            bean.songs.mapTo(rows) { SearchSongModel(it) }
            rows.add(SearchFooterViewModel(SearchFooterViewModel.HEAD_TYPE_SONG))
        }
        if (bean.hasSingers()) {
            rows.add(header(SearchAllHeaderViewModel.HEAD_TYPE_ARTIST, R.string.search_title_singers, true))
            bean.artists.mapTo(rows) { SearchArtistModel(it) }
            rows.add(SearchFooterViewModel(SearchFooterViewModel.HEAD_TYPE_ARTIST))
        }
        if (bean.hasUsers()) {
            rows.add(header(SearchAllHeaderViewModel.HEAD_TYPE_USER, R.string.search_title_people, true))
            // All users go into one row that holds the whole list, whereas songs and singers get
            // one row each.
            rows.add(SearchUsersModel(bean.users))
            rows.add(SearchFooterViewModel(SearchFooterViewModel.HEAD_TYPE_USER))
        }
        if (bean.hasTopic()) {
            rows.add(header(SearchAllHeaderViewModel.HEAD_TYPE_TOPIC, R.string.topic_section_title, bean.isShowTabTopic))
            // The topic objects are added as rows themselves, with no wrapping model.
            rows.addAll(bean.topics)
            rows.add(SearchFooterViewModel(SearchFooterViewModel.HEAD_TYPE_TOPIC))
        }
        if (bean.hasTags()) {
            rows.add(header(SearchAllHeaderViewModel.HEAD_TYPE_TAGS, R.string.search_title_tags, bean.isShowTagTab))
            bean.tags.mapTo(rows) { SearchTagModel(it) }
            rows.add(SearchFooterViewModel(SearchFooterViewModel.HEAD_TYPE_TAGS))
        }
        // Posts are shown only when the bean is a SearchAllBeanM with a post list. If the mapping
        // returns no rows, there is no post section and no paging.
        val posts = (bean as? SearchAllBeanM)?.takeIf { it.hasPostList() }?.let { toPostRows(it) }.orEmpty()
        if (posts.isNotEmpty()) {
            // The post section has no footer row, because later pages are appended after it at the
            // end of the list.
            rows.add(header(SearchAllHeaderViewModel.HEAD_TYPE_POST, R.string.search_all_posts_title, bean.isShowPostTab))
            rows.addAll(posts)
            // The only place where paging is turned on.
            hasMorePosts = true
        }
        // This branch runs only when no section was added at all, so a best match alone already
        // counts as a result.
        if (rows.isEmpty()) {
            rows.add(SearchAllEmptyViewModel())
            rows.add(SearchAllFeedbackViewModel())
            if (bean.hasRecSongs()) {
                // The recommendation headers never offer "more".
                rows.add(header(SearchAllHeaderViewModel.HEAD_TYPE_SONG, R.string.search_recommend_songs_title, false))
                bean.recSongs.mapTo(rows) { SearchSongModel(it) }
                rows.add(SearchFooterViewModel(SearchFooterViewModel.HEAD_TYPE_SONG))
            }
            if (bean.hasRecSingers()) {
                rows.add(header(SearchAllHeaderViewModel.HEAD_TYPE_ARTIST, R.string.search_recommend_artists_title, false))
                bean.recArtists.mapTo(rows) { SearchArtistModel(it) }
                rows.add(SearchFooterViewModel(SearchFooterViewModel.HEAD_TYPE_ARTIST))
            }
        }
        return rows
    }

    /**
     * When withMore is false, the "more" text is null.
     */
    private fun header(type: Int, title: Int, withMore: Boolean): SearchAllHeaderViewModel {
        return SearchAllHeaderViewModel(type, ResourceUtils.getString(title),
                if (withMore) ResourceUtils.getString(R.string.search_all_more) else null)
    }

    /** The first page of posts comes with the search result; the feed's own mapping makes the rows. */
    private fun toPostRows(bean: SearchAllBeanM): List<Any> {
        // The bean's feed list is wrapped in a new response object so the feed's mapping can take
        // it, and only the first value of that mapping's result is used.
        val response = TrendResponseModel()
        response.feedList = bean.feedList
        return TrendLifecycleProvider(TrendPageOptions(false, false)).apply(response).first
    }

    private fun loadMorePosts() {
        // Does nothing before a post section exists, after the end of the posts was reached, or
        // while a request is still running.
        if (!hasMorePosts || loadingMore) {
            return
        }
        loadingMore = true
        // The loading row is added only when it is not already in the list, so it never shows
        // twice.
        adapter?.let { if (!it.getDataList().contains(loadingRow)) it.a(loadingRow) }
        presenter.loadMore()
    }

    private fun removeLoadingRow() {
        val listAdapter = adapter ?: return
        // Removing the row by its index and reporting only that index keeps every other row in
        // place. If the row is absent, nothing changes.
        val index = listAdapter.getDataList().indexOf(loadingRow)
        if (index >= 0) {
            listAdapter.getDataList().removeAt(index)
            listAdapter.notifyItemRemoved(index)
        }
    }

    /** A page of posts is appended after the ones shown. */
    override fun showResults(result: List<Any?>) {
        val listAdapter = adapter ?: return
        // start is read before the add, so the insert is reported from the old end. Nulls are
        // dropped first: a page of 3 with one null inserts 2 rows at the old size.
        val start = listAdapter.getDataList().size
        val added = result.filterNotNull()
        listAdapter.getDataList().addAll(added)
        listAdapter.notifyItemRangeInserted(start, added.size)
    }

    /** The presenter's call when the next page came back empty: there are no more posts. */
    override fun showLoading() {
        // Clearing hasMorePosts stops all later paging for this fragment. The loading row is
        // removed before the end row is added, so the end row is the last row.
        hasMorePosts = false
        removeLoadingRow()
        adapter?.a(CommonFooterComponent.NoMoreDataItem(ResourceUtils.getString(R.string.no_more_data)))
    }

    /** The presenter's first call when a page comes back: the loading row goes. */
    override fun showError() {
        removeLoadingRow()
    }

    /** The presenter's call when a request is over (with a page or not): the next may be asked for. */
    override fun loadMore() {
        removeLoadingRow()
        // This callback is the only place that clears loadingMore, so paging opens again only
        // after the presenter calls it.
        loadingMore = false
    }

    companion object {
        private const val PAGE_NAME = "search_result"
        private const val SOURCE_NAME = "search_result:all"
        private const val FOLLOW_TAG = "page_search"
        private const val KEY_SEARCH_ALL = "search_all"
        private const val KEY_KEYWORD = "keyword"
        private const val KEY_SEARCH_TYPE = "search_type"
        private const val KEY_SOURCE_TYPE = "source_type"

        /**
         * [searchType] is where the search came from, [sourceType] the kind of search (a KTV or
         * party room's song search changes the songs' sing button).
         */
        fun newInstance(searchAll: SearchAllBean?, keyword: String?, searchType: Int, sourceType: Int): SearchAllFragment {
            // The values travel in the arguments, which the system keeps when it recreates the
            // fragment, and onCreate reads them back from there.
            val fragment = SearchAllFragment()
            val args = Bundle()
            args.putParcelable(KEY_SEARCH_ALL, searchAll)
            args.putString(KEY_KEYWORD, keyword)
            args.putInt(KEY_SEARCH_TYPE, searchType)
            args.putInt(KEY_SOURCE_TYPE, sourceType)
            fragment.arguments = args
            return fragment
        }
    }
}
