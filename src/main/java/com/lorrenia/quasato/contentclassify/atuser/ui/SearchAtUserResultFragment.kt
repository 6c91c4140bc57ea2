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

class SearchAtUserResultFragment : BaseListFragment(), SearchAtUserView {

    private var listener: AtUserListener? = null

    /**
     * Page starts at 1 and moves up only after a reload batch is shown.
     */
    private var page = 1

    private var keyword = ""

    /**
     * This flag chooses the path that loadData takes for further pages.
     */
    private var isSearchFromInput = true

    override fun onMore(): AtUserSearchList = AtUserSearchList()

    override fun createAdapter(): LegoAdapter {
        val adapter = AtUserController()
        adapter.setListener(object : AtUserAdapter.OnUserClickListener {
            override fun onUserClick(id: String) {
                (presenter as AtUserSearchList).findAtUserById(id)?.let {
                    this@SearchAtUserResultFragment.listener?.onAtUserSelected(it)
                }
            }
        })
        return adapter
    }

    /**
     * This is a full search from the IME action: page restarts at 1, and later loads reuse the
     * stored keyword.
     */
    fun searchWithHistory(content: String) {
        resetSearch()
        // The prefix is set after resetSearch, because resetSearch clears it to "".
        AtUserSearchList.setPrefix(content)
        this.keyword = content
        page = 1
        isSearchFromInput = false
        requestSearch(true, content, true)
    }

    fun search3(content: String) {
        resetSearch()
        AtUserSearchList.setPrefix(content)
        this.keyword = content
        isSearchFromInput = true
        requestSearch(true, content, false)
    }

    fun requestSearch(isReload: Boolean, content: String, fromHistory: Boolean) {
        (presenter as AtUserSearchList).requestSearch(isReload, content, fromHistory, page)
    }

    /**
     * History searches re-request the stored keyword at the current page. Input searches use the
     * base list loading.
     */
    override fun loadData(isReload: Boolean) {
        if (!isSearchFromInput) {
            requestSearch(isReload, keyword, true)
        } else {
            super.loadData(isReload)
        }
    }

    /**
     * Clears the prefix, the presenter's user list and the refresh helper, so no earlier query's
     * results or paging state carry over.
     */
    fun resetSearch() {
        AtUserSearchList.setPrefix("")
        (presenter as AtUserSearchList).clearUserList()
        refreshHelper.reset()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        contentContainer.setBackgroundColor(ResourceUtils.getThemeColor(context, R.attr.topic_search_content_bg))
        contentContainer.setEmptyViewMsg(ResourceUtils.getString(R.string.search_at_user_empty_tips))
    }

    override fun captureRemoved(): Boolean = false

    /**
     * Only a reload advances page. After page 1 of a history search is shown, page becomes 2.
     */
    override fun showItems(items: MutableList<Any>, isReload: Boolean) {
        super.showItems(items, isReload)
        if (isReload) {
            page++
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is AtUserListener) {
            listener = context
        }
    }

    override fun getLayoutId(): Int = R.layout.layout_at_user_fragment

    override fun isRefreshEnabled(): Boolean = false

    override fun isLoadMoreEnabled(): Boolean = true

    override fun isEmptyEnabled(): Boolean = false

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object FACTORY {
        fun newInstance(bean: LogRecordBean? = null): SearchAtUserResultFragment {
            return SearchAtUserResultFragment()
        }
    }
}
