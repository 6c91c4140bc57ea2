/*
 * Display side for topics: shows a non-null topic list or hides it.
 */
package com.lorrenia.quasato.lofter.post.contract

import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.general.bean.TopicModel

interface TopicView : MvpView{
    fun showTopics(topics: List<TopicModel>)
    fun hideTopics()
}
