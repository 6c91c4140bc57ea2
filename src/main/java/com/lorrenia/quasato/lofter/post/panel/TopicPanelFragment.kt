/*
 * Shows a horizontal strip of topics loaded by GuideTopicPresenter and hands the tapped topic to a
 * single callback set by the parent fragment. The adapter and list are set up in onViewCreated
 * before loading starts. showTopics fills the strip, or for an empty list hides the whole root
 * view, just as hideTopics does.
 */
package com.lorrenia.quasato.lofter.post.panel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.common.view.decoration.SpaceItemDecoration2
import com.lorrenia.framework.fragment.mvp.MvpPageFragment
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.isNullOrEmpty
import com.lorrenia.quasato.R
import com.lorrenia.quasato.adapter.AdapterCallbacks
import com.lorrenia.quasato.general.bean.TopicModel
import com.lorrenia.quasato.lofter.post.capture.GuideTopicPresenter
import com.lorrenia.quasato.lofter.post.contract.TopicPresenter
import com.lorrenia.quasato.lofter.post.contract.TopicView
import com.lorrenia.quasato.trend.adapter.HotTopicAdapter

/**
 * 选择Topic面板
 */
class TopicPanelFragment : MvpPageFragment<TopicPresenter, TopicView>(),TopicView {

    companion object {
        fun newInstance() = TopicPanelFragment()
    }


    /**
     * Holds a single callback: a later setTopicSelectedCallback replaces the earlier one, and taps
     * made before any callback is set are ignored.
     */
    private var topicSelectedCallback: ((TopicModel?) -> Unit)? = null

    private var hotTopicAdapter: HotTopicAdapter? = null
    private val rootView: View by bindView(R.id.root)
    private val recyclerView: RecyclerView by bindView(R.id.rv_topic)


    override fun createPresenter(): TopicPresenter {
        return GuideTopicPresenter()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_picasso_topic_panel, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
         // Because of getOrNull and the safe cast, a position outside the list or an item that is
         // not a TopicModel reaches the callback as null instead of throwing.
         hotTopicAdapter = HotTopicAdapter(context, object : AdapterCallbacks.AdapterItemClickListener{
             override fun onItemClick(datas: MutableList<Any>, position: Int) {
                 val topicModel = datas.getOrNull(position) as? TopicModel
                 topicSelectedCallback?.invoke(topicModel)
             }
         })
        // Adds 5 dp of spacing between items, converted to pixels.
        recyclerView.addItemDecoration(SpaceItemDecoration2(ResourceUtils.dpToPx(5)))
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // The adapter is attached before loadTopics, so showTopics has a hotTopicAdapter to fill.
        recyclerView.adapter = hotTopicAdapter
        (presenter as TopicPresenter).loadTopics()
    }

    override fun showTopics(models: List<TopicModel>) {
        // An empty list hides the root. Otherwise the root is made visible again, so a panel
        // hidden by an earlier empty result reappears.
        if (models.isNullOrEmpty()) {
            hideTopics()
        } else {
            rootView.visibility = View.VISIBLE
            hotTopicAdapter?.setData(models)
        }
    }

    override fun hideTopics() {
        rootView.visibility = View.GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * FunctionPanelFragment calls this right after newInstance and before committing the fragment.
     */
    fun setTopicSelectedCallback(listener: (TopicModel?) -> Unit) {
        topicSelectedCallback = listener
    }
}
