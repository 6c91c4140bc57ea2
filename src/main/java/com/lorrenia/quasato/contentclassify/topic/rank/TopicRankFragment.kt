/*
 * Shows the topic rank as a list built on BaseListFragment, with TopicRankDataLoader as its
 * presenter and a single TopicRankComponent as its row type, and turns a row tap into a click
 * event plus navigation to the topic's action url.
 */
package com.lorrenia.quasato.contentclassify.topic.rank

import android.os.Bundle
import androidx.collection.ArrayMap
import com.quavarex.lego.c_2
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.quasato.general.bean.TopicModel
import com.lorrenia.quasato.general.list.BaseListFragment

class TopicRankFragment : BaseListFragment<TopicModel, TopicRankService, TopicRankDataLoader>(), TopicRankService,
    TopicRankComponent.ItemClickListener {

    override fun createAdapter(): c_2 {
        val adapter = c_2()
        adapter.a(TopicRankComponent(this))
        return adapter
    }

    override fun createPresenter(): TopicRankDataLoader {
        return onMore()
    }

    fun onMore(): TopicRankDataLoader = TopicRankDataLoader()


    override fun onItemClick(model: TopicRankComponent.Model) {
        // Nothing is logged or opened when the fragment is not attached to an activity.
        activity?.let {
            val attrs = ArrayMap<String, Any?>()
            attrs["topic_id"] = model.topicId
            attrs["name"] = model.name
            EventLogger.getInstance().logClick(pageName, "item", sourceName, attrs)
            UrlRouter.openUrl(it, model.actionUrl)
        }
    }

    override val isRefreshEnabled = false

    companion object {

        /**
         * The page and source names are stored under the PAGE and SOURCE argument keys.
         */
        fun newInstance(page: String, source: String): TopicRankFragment {
            val fragment = TopicRankFragment()
            val bundle = Bundle()
            bundle.putString("PAGE", page)
            bundle.putString("SOURCE", source)
            fragment.arguments = bundle
            return fragment
        }
    }

}
