/*
 * Shows a vertical list of topics to pick from, built from a history batch and a hot-topic batch
 * that the presenter delivers through showHistory and showRecommend. Both batches go into one
 * shared items list, which is handed to the TopicSearchController adapter after each change.
 * History is placed in front and hot topics at the end. A topic click is forwarded to the host
 * activity when it implements TopicSelectListener.
 */
package com.lorrenia.quasato.contentclassify.topic.search.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.fragment.mvp.MvpPageFragment
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.contentclassify.topic.search.TopicSearchHistoryView
import com.lorrenia.quasato.contentclassify.topic.search.TopicSearchPresenter
import com.lorrenia.quasato.contentclassify.topic.search.TopicSelectListener
import com.lorrenia.quasato.contentclassify.topic.search.adapter.CategoryAdapter
import com.lorrenia.quasato.contentclassify.topic.search.adapter.TopicAdapter
import com.lorrenia.quasato.contentclassify.topic.search.controller.TopicSearchController
import com.lorrenia.quasato.contentclassify.topic.search.presenter.TopicSearchPresenter as RecommendTopicPresenter

class RecommendTopicFragment : MvpPageFragment<TopicSearchPresenter, TopicSearchHistoryView>(), TopicSearchHistoryView {

    /**
     * Set in onAttach only when the host context implements TopicSelectListener; while it is null,
     * topic clicks are dropped.
     */
    private var listener: TopicSelectListener? = null
    private val rvContent: RecyclerView by bindView(R.id.defaultContainerContent)
    /**
     * Held by the fragment rather than the view, so it outlives a view recreation and the category
     * checks below still see earlier content.
     */
    private val items = ArrayList<Any>()
    private val adapter by lazy { TopicSearchController() }

    override fun createPresenter(): TopicSearchPresenter {
        // RecommendTopicPresenter is an import alias for the presenter package's
        // TopicSearchPresenter, a different type from the TopicSearchPresenter named in the class
        // header.
        return RecommendTopicPresenter()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.common_recyclerview_container, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rvContent.layoutManager = layoutManager
        adapter.listener = object : TopicAdapter.OnTopicClickListener {
            override fun onTopicClick(topic: String, id: Long) {
                listener?.onTopicSelected(topic, id)
            }
        }
        rvContent.adapter = adapter

        // Runs on every view creation, after the adapter and click listener are attached.
        presenter.refresh()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is TopicSelectListener)
            listener = context
    }

    override fun showHistory(viewData: List<Any>) {
        // Looks for a category header whose label equals the recent-topic string; this only blocks
        // a repeat if an earlier batch carried such a header.
        val model = items.firstOrNull { it is CategoryAdapter.CategoryModel && it.category == ResourceUtils.getString(R.string.recent_topic) }
        //不重复加入
        if (model == null) {
            // Inserted at index 0 so history stays above hot topics in whichever order the two
            // batches arrive.
            items.addAll(0, viewData)
            adapter.b(items)
        }
    }

    override fun showRecommend(hotData: List<Any>) {
        val model = items.firstOrNull { it is CategoryAdapter.CategoryModel && it.category == ResourceUtils.getString(R.string.hot_topic) }
        //不重复加入
        if (model == null) {
            // Appended after whatever is already present, for example after the history rows.
            items.addAll(hotData)
            adapter.b(items)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun create(): RecommendTopicFragment {
            return RecommendTopicFragment()
        }
    }
}
