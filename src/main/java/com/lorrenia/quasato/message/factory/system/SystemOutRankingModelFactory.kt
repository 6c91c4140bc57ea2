/*
 * Chooses the model for a system message about leaving a ranking, using only the bean's subtype to
 * pick between the star and gift variants. A new model is built on every call, and no other bean
 * field is read, so two beans with the same subtype always get the same model type.
 */
package com.lorrenia.quasato.message.factory.system

import com.lorrenia.quasato.message.bean.MessageItemBean
import com.lorrenia.quasato.message.factory.base.MessageModelFactory
import com.lorrenia.quasato.message.model.base.BaseModel
import com.lorrenia.quasato.message.model.system.SystemEnterStarRankingModel
import com.lorrenia.quasato.message.model.system.SystemOutGiftRankingModel
import com.lorrenia.quasato.message.model.system.SystemOutStarRankingModel

class SystemOutRankingModelFactory : MessageModelFactory {
    override fun create(bean: MessageItemBean): BaseModel {
        //排行榜有特殊的类型，做进一步区分
        return when (bean.subtype) {
            // Only subtypes 1 and 2 have their own models here. Every other value, including 3,
            // yields a SystemOutStarRankingModel.
            1 -> SystemOutStarRankingModel()
            2 -> SystemOutGiftRankingModel()
            else -> SystemOutStarRankingModel()
        }
    }
}
