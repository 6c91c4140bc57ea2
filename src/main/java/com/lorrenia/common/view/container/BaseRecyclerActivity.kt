/*
 * Builds a vertical list screen on the container activity, with a RecyclerView in the content slot
 * and an optional load-more footer row. setupViews first lets the base inflate the layouts, then
 * sets up the layout manager and animator, the footer component and scroll listener, the
 * subclass's initRecycler, and finally attaches the adapter. When the last visible position holds
 * the footer model, the presenter's showLoading is called. handleData appends that model to every
 * list it receives, so the footer is always the last row.
 */
package com.lorrenia.common.view.container

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.util.b_2
import com.lorrenia.common.R
import com.lorrenia.common.view.container.adapter.RecyclerViewContainerAdapter
import com.lorrenia.common.view.container.component.LoadingMoreComponent
import com.lorrenia.common.view.loading2.ListContract
import com.lorrenia.framework.utils.ResourceUtils

abstract class BaseRecyclerActivity<P : ListContract.ListPresenter<V>, V : ListContract.ListView> :
    BaseContainerActivity<P, V>(), ListContract.ListView {
    abstract fun hasLoadMore(): Boolean
    abstract fun initRecycler()
    override fun getContentLayoutRes(): Int {
        return R.layout.common_recyclerview_container
    }

    override fun getTitleLayoutRes(): Int {
        return R.layout.common_container_title_layout
    }

    override fun setupViews() {
        super.setupViews()
        // The RecyclerView only exists after super.setupViews has inflated the content layout.
        defaultContainerContent.setLayoutManager(
            LinearLayoutManager(
                this,
                LinearLayoutManager.VERTICAL, false
            )
        )
        defaultContainerContent.setItemAnimator(b_2())

        // The footer component and listener are registered before initRecycler and setAdapter, so
        // subclasses add their components after it.
        setupLoadMore()
        initRecycler()
        defaultContainerContent.setAdapter(this.adapter)
    }

    private fun setupLoadMore() {
        // Without load more there is no footer component and no listener, and handleData appends
        // no footer row.
        if (hasLoadMore()) {

            adapter.addComponent(LoadingMoreComponent())
            defaultContainerContent.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    // State changes also trigger the check, which covers a list shorter than the
                    // screen, where onScrolled never reports a positive dy.
                    this@BaseRecyclerActivity.checkLoadMore(recyclerView)
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Upward and zero-distance scroll events, such as those sent after a layout
                    // pass, are ignored.
                    if (dy <= 0) return
                    this@BaseRecyclerActivity.checkLoadMore(recyclerView)
                }
            })
        }
    }

    // Asks the presenter for more items once the trailing loading row is reached
    private fun checkLoadMore(recyclerView: RecyclerView?) {
        val layoutManager =
            recyclerView?.layoutManager
        if (layoutManager != null) {
            if (layoutManager is LinearLayoutManager) {
                val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                // findLastVisibleItemPosition returns -1 when nothing is visible, which would be
                // out of range for the items list.
                if (lastVisibleItem >= 0) {
                    // Assumes adapter.items is in the same order as the recycler's positions.
                    val lastItem: Any? = adapter.items[lastVisibleItem]
                    // Example: 20 data rows put the footer at position 20, and once position 20 is
                    // visible the presenter is asked to load more.
                    if (lastItem is LoadingMoreComponent.Model) {
                        this.presenter.showLoading()
                    }
                }
            }
        }
    }

   /**
    * Null lists are ignored. Otherwise the caller's list is changed in place by adding the one
    * shared footer model at its end, and every row is then redrawn.
    */
   override fun handleData(modelList: MutableList<Any>?) {
        modelList?.let {
            if (hasLoadMore()) {
                modelList.add(loadingModel)
            }
            adapter.b(it)
            adapter.notifyDataSetChanged()
        }
    }

    // Nothing more to load: the loading row goes
    override fun showNoMoreView() = setPageState(android.view.View.GONE)

    // Sets the visibility of the last row's view
    override fun setPageState(justThisPageVisibility: Int) {
        // With load more on, size - 1 is the footer's position. The holder is null when that row
        // is not laid out, and then nothing changes.
        val holder= defaultContainerContent.findViewHolderForAdapterPosition(adapter.items.size - 1)
        holder?.itemView?.visibility=justThisPageVisibility
    }
    /**
     * Public so that subclasses can register their own components in initRecycler.
     */
    val adapter by lazy { RecyclerViewContainerAdapter() }
    private val defaultContainerContent get() = findViewById<RecyclerView>(R.id.defaultContainerContent)
    /**
     * One footer model instance is reused for every list that handleData receives.
     */
    private val loadingModel by lazy {
        LoadingMoreComponent.Model(ResourceUtils.getString(R.string.common_loading))
    }
}
