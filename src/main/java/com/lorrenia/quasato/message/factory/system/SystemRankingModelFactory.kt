/*
 * Chooses the model for a system message about entering a ranking, reading only the bean's subtype
 * and building a new model on every call: 1 gives star, 2 gift and 3 share.
 */
package com.lorrenia.quasato.message.factory.system

import com.lorrenia.quasato.message.bean.MessageItemBean
import com.lorrenia.quasato.message.factory.base.MessageModelFactory
import com.lorrenia.quasato.message.model.base.BaseModel
import com.lorrenia.quasato.message.model.system.SystemEnterGiftRankingModel
import com.lorrenia.quasato.message.model.system.SystemEnterShareRankingModel
import com.lorrenia.quasato.message.model.system.SystemEnterStarRankingModel

class SystemRankingModelFactory : MessageModelFactory {
    override fun create(bean: MessageItemBean): BaseModel {
        // subtype selects which ranking the message refers to
        return when (bean.subtype) {
            // Subtype 1 and any unmatched value, such as 0 or 4, both lead to the star ranking
            // model.
            1 -> SystemEnterStarRankingModel()
            2 -> SystemEnterGiftRankingModel()
            3 -> SystemEnterShareRankingModel()
            else -> SystemEnterStarRankingModel()
        }
    }
}
