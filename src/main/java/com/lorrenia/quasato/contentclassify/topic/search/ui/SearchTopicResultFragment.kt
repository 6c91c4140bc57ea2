/*
 * Shows topic search results in a vertical list, with the typed keyword as the first row. search()
 * resets the shared items list to that keyword row and asks the presenter to search. showTopics
 * then appends the returned topics and passes the list to the TopicListController adapter. Errors
 * and empty results show toasts instead of rows, and a click is forwarded to a host implementing
 * TopicSelectListener.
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
import com.lorrenia.framework.log.model.LogRecordBean
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.showToast
import com.lorrenia.framework.utils.ToastUtils.showToastResId
import com.lorrenia.quasato.R
import com.lorrenia.quasato.contentclassify.topic.search.TopicKeywordPresenter
import com.lorrenia.quasato.contentclassify.topic.search.TopicSearchView
import com.lorrenia.quasato.contentclassify.topic.search.TopicSelectListener
import com.lorrenia.quasato.contentclassify.topic.search.adapter.TopicAdapter
import com.lorrenia.quasato.contentclassify.topic.search.controller.TopicListController
import com.lorrenia.quasato.contentclassify.topic.search.presenter.SuggestTopicPresenter

class SearchTopicResultFragment : MvpPageFragment<TopicKeywordPresenter, TopicSearchView>(), TopicSearchView {

    private var listener: TopicSelectListener? = null
    val rvResult: RecyclerView by bindView(R.id.defaultContainerContent)
    private val items = ArrayList<Any>()
    private val adapter by lazy { TopicListController() }


    override fun createPresenter(): TopicKeywordPresenter {
        // The TopicKeywordPresenter behind this screen is a SuggestTopicPresenter.
        return SuggestTopicPresenter()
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

        rvResult.setBackgroundColor(ResourceUtils.getThemeColor(context, R.attr.topic_search_content_bg))

        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rvResult.layoutManager = layoutManager
        adapter.listener = object : TopicAdapter.OnTopicClickListener {
            override fun onTopicClick(topic: String, id: Long) {
                listener?.onTopicSelected(topic, id)
            }
        }
        rvResult.adapter = adapter
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is TopicSelectListener)
            listener = context
    }

    fun search(content: String) {
        // The keyword row is placed before the request is sent, so the list shows the typed text
        // at once and showTopics finds it at index 0.
        addSearchItem(content)
        presenter.search(content)
    }

    fun clearResults() {
        items.clear()
        adapter.b(items)
    }

    override fun showTopics(model: List<TopicAdapter.Model>) {
        // After a search this is the keyword row; after clearResults the list is empty, this is
        // null, and every result is appended.
        val newSection: TopicAdapter.Model? = if (items.size > 0 && items[0] is TopicAdapter.Model) items[0] as TopicAdapter.Model else null

        model.forEach {
            if (it.topicContent != newSection?.topicContent) {
                //防止插入之前搜索的结果
                items.add(it)
            }
            // A case-insensitive match marks the keyword row as not new: for typed "Cats", a
            // result "cats" is appended and clears the flag, while "Cats" is skipped above but
            // still clears it.
            if (it.topicContent.lowercase() == newSection?.topicContent?.lowercase()) {
                newSection?.isNew = false
            }
        }
        // Results add to what is already there; only search or clearResults reset the list.
        adapter.b(items)
    }

    override fun showTopicAt(index: Int, topic: String?) {
        showToast(topic ?: ResourceUtils.getString(R.string.tip_unknown_error))
    }

    override fun showEmpty() {
        // An empty result is reported with the network error message.
        showToastResId(R.string.network_error_toast)
    }

    private fun addSearchItem(content: String) {
        items.clear()
        // The id comes from this fragment's hash code, and the typed text fills both text
        // positions.
        items.add(TopicAdapter.Model(hashCode().toLong(), content, content, true))
        adapter.b(items)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun create(searchedExtBean: LogRecordBean? = null): SearchTopicResultFragment {
            return SearchTopicResultFragment()
        }
    }
}
