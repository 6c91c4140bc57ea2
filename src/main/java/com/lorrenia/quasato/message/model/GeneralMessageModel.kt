package com.lorrenia.quasato.message.model

import android.content.Context
import android.text.SpannableStringBuilder

import com.lorrenia.framework.utils.StringUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.view.hashtag.HashTagUtils
import com.lorrenia.quasato.message.bean.MessageButtonBean
import com.lorrenia.quasato.message.bean.MessageItemBean
import com.lorrenia.quasato.message.model.base.BaseModel
import com.lorrenia.quasato.user.model.UserModel
import com.lorrenia.quasato.util.NumberFormatter

class GeneralMessageModel : BaseModel() {

    /**
     * Takes the next value from the counter shared by every BaseModel subclass, so each instance
     * gets a distinct index that rises with creation order.
     */
    @JvmField
    val legoIndex = ID_PROVIDER.andIncrement

    companion object {

        const val TYPE = 33

        const val BUTTON_TYPE_NORMAL = 1 //按钮的类型, 普通
        const val BUTTON_TYPE_FOLLOW = 2 //按钮的类型, 关注
    }

    /** 消息携带的用户信息 */
    @JvmField
    var user: UserModel? = null
    /** 消息的按钮信息 */
    @JvmField
    var button: MessageButtonBean? = null
    /** 消息携带的图片 */
    @JvmField
    var image: String? = null

    @JvmField
    var actionUrl: String? = null

    @JvmField
    var originText: String? = null


    override val type: Int
        get() = TYPE

    override fun convertFromMessageBean(messageBean: MessageItemBean) {
        super.convertFromMessageBean(messageBean)
        user = messageBean.user
        button = messageBean.button
        image = messageBean.image
        actionUrl = messageBean.actionUrl
        originText = messageBean.text
        // This runs after super, so it replaces the profile picture or system icon chosen there; a
        // null user or avatar leaves userAvatar null.
        userAvatar = user?.avatar
    }

    override fun buildMessageContent(ctx: Context): SpannableStringBuilder {
        val builder = SpannableStringBuilder(HashTagUtils.formatText(originText, ctx) ?: "")
        // A timestamp of 0, the default when no update time was copied, adds no time text.
        if (timestamp > 0) {
            // Milliseconds become seconds before formatting; the time is then set to size 12 with
            // the message time color, matching timestampContainer.
            val timeStampStr = SpannableStringBuilder(NumberFormatter.formatTime(timestamp / 1000))
            StringUtils.setTextSize(timeStampStr, 0, timeStampStr.length, 12)
            StringUtils.setTextColor(timeStampStr, 0, timeStampStr.length, R.color.message_item_time_color)
            builder.append(timeStampStr)
        }
        return builder
    }


}
