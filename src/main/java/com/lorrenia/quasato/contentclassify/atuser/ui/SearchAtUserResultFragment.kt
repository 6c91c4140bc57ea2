/*
 * Search results list driven by the host activity. searchFromInput handles debounced typing and
 * searchWithHistory handles the keyboard search action. Both reset the presenter, store the query
 * in the shared AtUserSearchList.prefix and in keyword, and request a reload. isSearchFromInput
 * decides whether a later loadData goes through requestSearch with the stored keyword and history
 * flag, or through the base class. searchPage is passed with each request and advances after each
 * reload.
 */
package com.lorrenia.quasato.contentclassify.atuser.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import com.quavarex.lego.LegoAdapter
import com.lorrenia.framework.log.model.LogRecordBean
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.contentclassify.atuser.AtUserListener
import com.lorrenia.quasato.contentclassify.atuser.AtUserSearchList
import com.lorrenia.quasato.contentclassify.atuser.SearchAtUserView
import com.lorrenia.quasato.contentclassify.atuser.adapter.AtUserAdapter
import com.lorrenia.quasato.contentclassify.atuser.controller.AtUserController
import com.lorrenia.quasato.general.list.BaseListFragment
import com.lorrenia.quasato.user.model.BaseUserModel

class SearchAtUserResultFragment : BaseListFragment<BaseUserModel, SearchAtUserView, AtUserSearchList>(), SearchAtUserView {

    private var listener: AtUserListener? = null

    /**
     * Reset to 1 only by searchWithHistory; searchFromInput keeps the current value. For example,
     * after one history search has loaded, the page is 2, so the next request asks for page 2.
     */
    private var searchPage = 1

    private var keyword = ""

    private var isSearchFromInput = true

    override fun createPresenter(): AtUserSearchList = AtUserSearchList()

    override fun createAdapter(): LegoAdapter {
        val adapter = AtUserController()
        adapter.listener = object : AtUserAdapter.OnUserClickListener {
            override fun onUserClick(id: String?) {
                presenter.findAtUserById(id)?.let {
                    this@SearchAtUserResultFragment.listener?.onAtUserSelected(it)
                }
            }
        }
        return adapter
    }

    fun searchWithHistory(content: String) {
        resetSearch()
        // prefix lives on the companion object, so it is shared by every instance, not held per
        // fragment.
        AtUserSearchList.prefix = content
        this.keyword = content
        searchPage = 1
        isSearchFromInput = false
        requestSearch(true, content, true)
    }

    fun searchFromInput(content: String) {
        resetSearch()
        AtUserSearchList.prefix = content
        this.keyword = content
        isSearchFromInput = true
        requestSearch(true, content, false)
    }

    fun requestSearch(isReload: Boolean, content: String, fromHistory: Boolean) {
        presenter.requestSearch(isReload, content, fromHistory, searchPage)
    }

    /**
     * In history mode, load-more re-issues the stored keyword with the history flag. Typing mode
     * defers to the base list behaviour.
     */
    override fun loadData(isReload: Boolean) {
        if (!isSearchFromInput) {
            requestSearch(isReload, keyword, true)
        } else {
            super.loadData(isReload)
        }
    }

    /**
     * setHasMore(true) re-enables load-more in case the previous query had exhausted its results.
     */
    fun resetSearch() {
        AtUserSearchList.prefix = ""
        presenter.reset()
        refreshHelper.setHasMore(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        contentContainer.setBackgroundColor(ResourceUtils.getThemeColor(context, R.attr.topic_search_content_bg))
        contentContainer.setEmptyViewMsg(ResourceUtils.getString(R.string.search_at_user_empty_tips))
    }

    /**
     * No automatic load when shown; results appear only after the activity supplies a query.
     */
    override fun isAutoLoadEnabled(): Boolean = false

    /**
     * Only reload results advance the page; load-more pages leave searchPage unchanged.
     */
    override fun showItems(items: List<Any>, isReload: Boolean) {
        super.showItems(items, isReload)
        if (isReload) {
            searchPage++
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is AtUserListener) {
            listener = context
        }
    }

    override val layoutId: Int
        get() = R.layout.layout_at_user_fragment

    override val isRefreshEnabled: Boolean
        get() = false

    override val isLoadMoreEnabled: Boolean
        get() = true

    override val isWarningEnabled: Boolean
        get() = false

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object FACTORY {
        fun newInstance(bean: LogRecordBean? = null): SearchAtUserResultFragment {
            return SearchAtUserResultFragment()
        }
    }
}
