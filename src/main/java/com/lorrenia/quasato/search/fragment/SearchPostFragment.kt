/*
 * Shows post results for one search keyword inside the trend-tab list framework. The keyword
 * travels through the arguments bundle built by newFragment and is read in onCreate. From there it
 * feeds the presenter, the feedback row adapter and the logging params. Each non-empty batch of
 * results gets a spacer row at its head. When nothing is found, the empty view offers a button
 * that calls the same host callback as the feedback row.
 */
package com.lorrenia.quasato.search.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.collection.ArrayMap
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.log.config.LogConfig
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.search.OnSearchFragmentInteractionListener
import com.lorrenia.quasato.search.adapter2.SearchFeedbackAdapter
import com.lorrenia.quasato.search.model.SearchFooterViewModel
import com.lorrenia.quasato.search.presenter.SearchPostPresenter
import com.lorrenia.quasato.trend.subpage.TrendTabBasePresenter
import com.lorrenia.quasato.trend.subpage.TrendTabBaseFragment

class SearchPostFragment : TrendTabBaseFragment() {
    private var keyword: String? = null
    private var searchSource: Int? = null
    private var listener: OnSearchFragmentInteractionListener? = null

    val rootFrameLayout: SearchPostPresenter
        get() = presenter as SearchPostPresenter

    fun isPromptEnabled(): Boolean {
        return false
    }

    public override fun createPresenter(): BasePresenter<*> {
        return createPostPresenter()
    }

    fun createPostPresenter(): TrendTabBasePresenter {
        // A null keyword becomes an empty string, so the presenter always receives a non-null
        // query.
        return SearchPostPresenter(keyword ?: "")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Arguments are read before super.onCreate, so keyword is already set if the presenter
        // gets built inside the base onCreate.
        keyword = arguments?.getString(KEY_KEYWORD)
        searchSource = arguments?.getInt(KEY_SOURCE)
        super.onCreate(savedInstanceState)
        // The feedback row receives the keyword; its click is dropped while no host is attached.
        adapter.register(SearchFeedbackAdapter(object : SearchFeedbackAdapter.OnFeedbackClickListener {
            override fun onFeedbackClick() {
                if (listener != null) {
                    listener!!.onFeedbackClicked()
                }
            }
        }, keyword))
    }

    override fun appendItems(itemList: List<Any>, isAppend: Boolean) {
        // Appended pages get the spacer too: a batch of 3 posts reaches the base class as 4 items,
        // spacer first, while an empty batch passes through untouched.
        if (!itemList.isEmpty()) {
            // leading spacer row above the post results
            (itemList as ArrayList<Any>).add(0, SearchFooterViewModel(SearchFooterViewModel.HEAD_TYPE_TOP_SPACE))
        }
        super.appendItems(itemList, isAppend)
    }

    override fun showEmptyView() {
        contentContainer.setEmptyViewMsg(ResourceUtils.getString(R.string.search_feedback_no_result))
        contentContainer.setEmptyEnabled(true)
        contentContainer.setEmptyButton(ResourceUtils.getString(R.string.search_feedback_message_click_new), object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (listener != null) {
                    listener!!.onFeedbackClicked()
                }
            }
        })
        contentContainer.showEmpty()
    }

    override fun getExtraParams(): Map<String, Any?> {
        val param = ArrayMap<String, Any?>()
        param["keyword"] = keyword
        // Joins the keyword with the last log upload time: keyword cat and time 42 give cat_42,
        // and a null keyword gives null_42.
        param["search_key"] = keyword + "_" + LogConfig.lastUploadTime
        param["tab"] = "post"
        return param
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Any host that does not implement the listener fails at attach with a RuntimeException.
        if (context is OnSearchFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnSearchFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        // After detach, clicks hit the null checks and do nothing.
        listener = null
        super.onDetach()
    }

    companion object Factory {

        private const val KEY_KEYWORD = "keyword"
        private const val KEY_SOURCE = "source"

        /**
         * Builds the bundle that onCreate reads back.
         */
        fun newFragment(keyword: String?, source: Int): SearchPostFragment {
            val fragment = SearchPostFragment()
            val args = Bundle()
            args.putString(KEY_KEYWORD, keyword)
            args.putInt(KEY_SOURCE, source)
            fragment.arguments = args
            return fragment
        }
    }
}
