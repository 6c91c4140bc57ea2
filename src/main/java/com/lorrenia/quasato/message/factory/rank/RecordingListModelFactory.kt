/*
 * Maps a message bean to its model for the recording list; the bean is ignored, so each call
 * returns a new RecordingOnTheListModel.
 */
package com.lorrenia.quasato.message.factory.rank

import com.lorrenia.quasato.message.bean.MessageItemBean
import com.lorrenia.quasato.message.factory.base.MessageModelFactory
import com.lorrenia.quasato.message.model.base.BaseModel
import com.lorrenia.quasato.message.model.rank.RecordingOnTheListModel

class RecordingListModelFactory : MessageModelFactory {
    override fun create(bean: MessageItemBean): BaseModel {
        return RecordingOnTheListModel()
    }
}
