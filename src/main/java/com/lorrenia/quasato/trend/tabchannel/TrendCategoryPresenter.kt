/*
 * Keeps the editor's state: selectedTabs are the chosen tabs as DiyCategory, and categories are
 * the tabs still offered. Every load, add and remove rebuilds one flat display list and pushes it
 * to the view through showCategories. onDone closes the screen at once when selectedTabs matches
 * allTabs. Otherwise it posts the chosen tabs on RxBus and then closes.
 */
package com.lorrenia.quasato.trend.tabchannel

import com.google.gson.reflect.TypeToken
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.ext.isNullOrEmpty
import com.lorrenia.framework.utils.ext.isSameContent
import com.lorrenia.quasato.QuasaToApplication
import java.util.Collections

/**
 * 自定义榜单分类
 */
class TrendCategoryPresenter(mViewer: TrendTabContract.TrendTabView) : TrendTabContract.TrendTabPresenter {

    private var viewer = mViewer

    private var allTabs = arrayListOf<DiyCategory>()

    /**
     * Current selected tabs, maybe different from [allTabs].
     */
    private var selectedTabs = arrayListOf<DiyCategory>()


    /**
     * Replaced as a whole on each onData. Items move out of it on add and back into it on remove.
     */
    private var categories = arrayListOf<TabCategoryItem>()

    /**
     * The same instance is cleared and returned on every rebuild, so the view always gets this one
     * list object.
     */
    private val displayList = arrayListOf<Any>()

    /**
     * The most recently added item. It is posted together with the saved tab list.
     */
    private var lastTab: TabCategory? = null

    private val mHttpClient by lazy { QuasaToApplication.getApplicationComponent().api }

    override fun start() {
    }

    override fun stop() {
    }

    override fun loadTabs() {
        // Data, a network error and an API error all end in showCategories, which hides the view's
        // loading spinner.
        val subscriber = object : ApiSubscriber<TrendTabChannel>() {
            override fun onNetworkError() {
                viewer.showCategories(buildDisplayList())
            }

            override fun onFinish() {
            }

            override fun onData(t: TrendTabChannel?) {
                allTabs.clear()
                categories = t?.tabs ?: arrayListOf()
                // Drops server categories that are already selected, comparing each one after
                // converting it to a DiyCategory.
                categories.removeAll { TabCategory.toDiyCategory(it) in selectedTabs }
                viewer.showCategories(buildDisplayList())
            }

            override fun showError(code: Int, message: String?) {
                viewer.showCategories(buildDisplayList())
            }

        }
        // The response passes through RxCache under the key "trend_tabs" before it reaches the
        // subscriber.
        mHttpClient.fetchTrendTabs(AppPreferences.adContentId)
                .compose(RxCache.passThroughTransformer())
                .compose(RxCache.cacheThenNetworkTransformer("trend_tabs", object : TypeToken<TrendTabChannel>() {}.type))
                .subscribe(subscriber)
    }

    override fun onDone() {
        if (selectedTabs.isSameContent(allTabs)) {
            viewer.showEmpty()
            return
        } else {
            saveTabs()
        }
    }

    private fun saveTabs() {
        // Resets the shared flag so rows are no longer in edit mode once the tabs are saved.
        CategoryTabHolder.isEditMode = false
        // Copy the selected tabs into a new list
        val tabList = ArrayList<TabCategory>().apply { addAll(selectedTabs) }
        RxBus.getInstance().post(TrendTabChannel.CategoryGroup(tabList, lastTab))
        viewer.showEmpty()
    }


    /**
     * Selected tabs fill positions 0 to n-1. A title row and then the categories follow only when
     * categories is non-empty. For example, 2 selected and 3 categories give [s0, s1, title, c0,
     * c1, c2].
     */
    private fun buildDisplayList(): List<Any> {
        displayList.clear()
        if (!selectedTabs.isEmpty()) {
            displayList.addAll(selectedTabs)
        }
        if (!categories.isNullOrEmpty()) {
            displayList.add(DefaultTitleDelegate.DefaultTitleModel())
            displayList.addAll(categories)
        }
        return displayList
    }

    fun addTab(tabCategory: TabCategory) {
        // The tab moves from categories into selectedTabs as a DiyCategory and becomes lastTab.
        tabCategory as TabCategoryItem
        lastTab = tabCategory
        categories.remove(tabCategory)
        selectedTabs.add(TabCategory.toDiyCategory(tabCategory))
        viewer.showCategories(buildDisplayList())
    }

    fun removeTab(tabCategory: TabCategory) {
        tabCategory as DiyCategory
        selectedTabs.remove(tabCategory)
        // A removed tab goes back to the top of the offered categories.
        categories.add(0, TabCategory.toDefaultCategory(tabCategory))
        viewer.showCategories(buildDisplayList())
    }

    fun swapTabs(fromPosition: Int, toPosition: Int) {
        // The title row sits at index selectedTabs.size, so a drop there maps to the last selected
        // tab. For example, with 3 selected, position 3 becomes 2.
        val from = if (fromPosition == selectedTabs.size) selectedTabs.size - 1 else fromPosition
        val to = if (toPosition == selectedTabs.size) selectedTabs.size - 1 else toPosition
        Collections.swap(selectedTabs, from, to)
    }
}
