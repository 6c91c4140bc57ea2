/*
 * Adds the recording id and the recording cover, taken from the bean's recId and songPic, to the
 * base message fields.
 */
package com.lorrenia.quasato.message.model.base

import com.lorrenia.quasato.message.bean.MessageItemBean

abstract class ImageModel : BaseModel() {

    /**
     * 录音的id
     */
    @JvmField
    var recordingId: String? = ""

    /**
     * 录音的封面
     */
    @JvmField
    var recordingCover: String? = ""

    override fun convertFromMessageBean(messageBean: MessageItemBean) {
        super.convertFromMessageBean(messageBean)

        recordingId = messageBean.recId
        recordingCover = messageBean.songPic
    }

}
