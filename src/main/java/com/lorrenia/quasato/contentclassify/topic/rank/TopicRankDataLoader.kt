/*
 * Feeds the topic rank list from TopicRankRepository, converting each TopicModel into a row Model
 * by copying topicId, name, actionUrl and popNum.
 */
package com.lorrenia.quasato.contentclassify.topic.rank

import com.lorrenia.quasato.general.bean.TopicModel
import com.lorrenia.quasato.general.list.ListPresenter

class TopicRankDataLoader : ListPresenter<TopicModel, TopicRankService>(TopicRankRepository(), {
    TopicRankComponent.Model().apply {
        topicId = it.topicId
        name = it.name
        actionUrl = it.actionUrl
        popNum = it.popNum
    }
}, null) {
    override fun getViewClass() = TopicRankService::class.java
}
