/*
 * Wraps a RankRepository in a ListPresenter with an identity mapping and keeps the latest rank
 * rule the repository reports through its rule listener.
 */
package com.lorrenia.voicex.callback

import com.lorrenia.quasato.general.list.ListPresenter
import com.lorrenia.quasato.ktv.bean.RankRuleBean
import com.lorrenia.voicex.feed.RankRepository

open class RankRulePresenter(source: RankRepository) : ListPresenter<Any, VoiceMessageCallback>(source, { it }) {
    init {
        source.ruleListener = object : RankRepository.RuleListener {
            override fun onRuleChanged(bean: RankRuleBean?) {
                rankRule = bean
            }
        }
    }

    // Only the listener set in init writes this; because this initializer runs after the init
    // block, a rule reported during construction would be reset to null.
    var rankRule: RankRuleBean? = null
        private set
}
