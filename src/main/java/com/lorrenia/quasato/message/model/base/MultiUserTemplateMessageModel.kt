/*
 * Renders messages about one or several users acting on a tweet. It shows the first user's name,
 * plus a count of the others when more than one user is involved. Subclasses supply one resource
 * for the single-user wording and one for the multi-user wording; the bean's num picks which one
 * is used.
 */
package com.lorrenia.quasato.message.model.base

import android.content.Context
import android.text.SpannableStringBuilder

import androidx.annotation.StringRes

import com.lorrenia.framework.utils.ext.getOrNullAt
import com.lorrenia.quasato.message.bean.MessageItemBean
import com.lorrenia.quasato.message.bean.MessageUserBean
import com.lorrenia.quasato.message.model.ContentBuilder

abstract class MultiUserTemplateMessageModel : BaseTweetImageMessageModel() {

    /** 只需要显示第一个的名字，其余隐藏，需要通过 totalUserNum 减去最前面第一个用户才是总共有多少人 */
    @JvmField
    var userModels: List<MessageUserBean>? = null

    /** 总共有多少人 */
    @JvmField
    var totalUserNum: Int = 0

    override fun convertFromMessageBean(messageBean: MessageItemBean) {
        super.convertFromMessageBean(messageBean)
        userModels = messageBean.messageUserBeanList
        totalUserNum = messageBean.num
    }


    override fun buildMessageContent(ctx: Context): SpannableStringBuilder {
        // A count of 0 or 1 uses the single-user wording. Any other value, including a negative
        // one, uses the multi-user wording.
        return when (totalUserNum) {
            0, 1 -> buildOneUserContent(ctx)
            else -> buildOtherUserContent(ctx)
        }
    }

    @StringRes
    abstract fun oneUserStrResource(): Int

    @StringRes
    abstract fun moreUserStrResource(): Int

    private fun buildOneUserContent(context: Context): SpannableStringBuilder {
        val model = userModels.getOrNullAt(0)
        return if (model != null) {
            ContentBuilder()
                    .appendBuilder(ContentBuilder.Container.userNameContainer(model.userName, model.userId, type))
                    .appendBuilder(ContentBuilder.Container.timestampContainer(timestamp))
                    .strRes(oneUserStrResource())
                    .build(context, "sm_userAnameA", "sm_update_time")
        } else {
            EMPTY_CONTENT
        }
    }

    /**
     * With a null or empty user list, the shared empty text is returned even though the count is
     * above one.
     */
    private fun buildOtherUserContent(context: Context): SpannableStringBuilder {
        val model = userModels.getOrNullAt(0)
        return if (model != null) {
            // 至少按两个人计算
            if (totalUserNum < 2) {
                totalUserNum = 2
            }
            // The first user is named, so only the rest are counted: totalUserNum 5 gives num 4,
            // which is placed at the sm_num token.
            val num = totalUserNum - 1
            ContentBuilder()
                    .appendBuilder(ContentBuilder.Container.userNameContainer(model.userName, model.userId, type))
                    .appendBuilder(ContentBuilder.Container.numContainer(num))
                    .appendBuilder(ContentBuilder.Container.timestampContainer(timestamp))
                    .strRes(moreUserStrResource())
                    .build(context, "sm_userAnameA", "sm_num", "sm_update_time")
        } else {
            EMPTY_CONTENT
        }
    }
}
