/*
 * Builds the like-record model and uses the multi-image form when the bean's num field counts more
 * than one.
 */
package com.lorrenia.quasato.message.factory.follow

import com.lorrenia.quasato.message.bean.MessageItemBean
import com.lorrenia.quasato.message.factory.base.MessageModelFactory
import com.lorrenia.quasato.message.model.base.BaseModel
import com.lorrenia.quasato.message.model.follow.LikeRecordImageModel
import com.lorrenia.quasato.message.model.follow.LikeRecordMultiImageModel

class LikeRecordFactory : MessageModelFactory {
    override fun create(bean: MessageItemBean): BaseModel {
        // A num of 2 or more selects LikeRecordMultiImageModel; values of 1, 0 or below fall back
        // to the single-image model.
        return if (bean.num >= 2) LikeRecordMultiImageModel() else LikeRecordImageModel()
    }
}
