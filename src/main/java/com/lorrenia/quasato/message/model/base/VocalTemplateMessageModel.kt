/*
 * Base for message models whose text names the users tied to a song and picks its wording by how
 * many users the message counts. convertFromMessageBean must run before building, since it fills
 * the song name, the user list and totalUserNum from the bean after the superclass conversion has
 * run. buildMessageContent then routes on totalUserNum to one of four private builders. Each
 * builder reads only the first one or two entries of userModels and takes its string resource from
 * the matching abstract method a subclass supplies. A builder returns EMPTY_CONTENT when a user it
 * needs is missing from the list.
 */
package com.lorrenia.quasato.message.model.base

import android.content.Context
import android.text.SpannableStringBuilder
import com.lorrenia.framework.utils.ext.getOrNullAt
import com.lorrenia.quasato.message.bean.MessageItemBean
import com.lorrenia.quasato.message.bean.MessageUserBean
import com.lorrenia.quasato.message.model.ContentBuilder
import com.lorrenia.quasato.message.model.ContentBuilder.Container.Companion.commentContainer
import com.lorrenia.quasato.message.model.ContentBuilder.Container.Companion.numContainer
import com.lorrenia.quasato.message.model.ContentBuilder.Container.Companion.timestampContainer
import com.lorrenia.quasato.message.model.ContentBuilder.Container.Companion.userNameContainer

/**
 * 消息中的人员计数类
 * 抽象类短消息message数据集合
 */
abstract class VocalTemplateMessageModel : BaseTweetImageMessageModel() {
    //歌曲名称
    @JvmField
    var songName: String? = null
    /**
     * Count of users taken from the bean's num. It is used only to choose the branch and the
     * remainder shown, so it can be larger than userModels, of which only indices 0 and 1 are ever
     * read.
     */
    @JvmField
    var totalUserNum = 0
    /**
     * Users in the bean's order; index 0 fills the first name slot and index 1 the second.
     */
    @JvmField
    var userModels: List<MessageUserBean>? = null

    //初始化消息实体
    override fun convertFromMessageBean(messageBean: MessageItemBean) {
        super.convertFromMessageBean(messageBean)
        userModels = messageBean.messageUserBeanList
        songName = messageBean.songName
        totalUserNum = messageBean.num
    }

    /**
     * String resource ids for the one-user, two-user, three-user and larger-count wordings; each
     * is read only by the matching builder below.
     */
    abstract fun vocalStrResource(): Int
    abstract fun vocalStrTwoResource(): Int
    abstract fun vocalStrThreeResource(): Int
    abstract fun vocalStrOtherResource(): Int

    //根据不同的 totalUserNum 的值 去对应实现不同的消息内容生成
    override fun buildMessageContent(ctx: Context): SpannableStringBuilder {
        // Worked cases: 0 or 1 show one name; 2 show two names; 3 show two names plus a fixed
        // count of 1; 4 or more, and any negative value, fall to else, so 5 shows two names plus
        // 3.
        return when (totalUserNum) {
            0, 1 -> buildOneUserContent(ctx)
            2 -> buildTwoUserContent(ctx)
            3 -> buildThreeUserContent(ctx)
            else -> buildOtherUserContent(ctx)
        }
    }

    //builder 单独一人的消息内容
    private fun buildOneUserContent(context: Context): SpannableStringBuilder {
        // Only the first user is needed; with no entry at index 0 the let is skipped and
        // EMPTY_CONTENT is returned, even for a count of 0 or 1.
        userModels.getOrNullAt(0)?.let {
            return ContentBuilder()
                .appendBuilder(userNameContainer(it.userName, it.userId, type))
                .appendBuilder(commentContainer(songName))
                .appendBuilder(timestampContainer(timestamp))
                .strRes(vocalStrResource())
                .build(context, "sm_userAnameA", "sm_song_name", "sm_update_time")
        }
        return EMPTY_CONTENT
    }

    //builder 两人用户的消息内容
    private fun buildTwoUserContent(context: Context): SpannableStringBuilder {
        // Both the first and the second entry must be present; if either is missing the result is
        // EMPTY_CONTENT.
        userModels.getOrNullAt(0)?.let {
            val second = (userModels.getOrNullAt(1))
            if (second != null) {
                return ContentBuilder()
                    .appendBuilder(userNameContainer(it.userName, it.userId, type))
                    .appendBuilder(userNameContainer(second.userName, second.userId, type))
                    .appendBuilder(commentContainer(songName))
                    .appendBuilder(timestampContainer(timestamp))
                    .strRes(vocalStrTwoResource())
                    .build(context, "sm_userAnameA", "sm_userBnameB", "sm_song_name", "sm_update_time")
            }
        }
        return EMPTY_CONTENT
    }

    //builder 三人用户的消息内容
    private fun buildThreeUserContent(context: Context): SpannableStringBuilder {
        // The third user is never looked up; the count container gets a fixed 1, which equals the
        // branch's count of 3 minus the two named users.
        userModels.getOrNullAt(0)?.let { first ->
            userModels.getOrNullAt(1)
                ?.let { second ->
                    return ContentBuilder()
                        .appendBuilder(userNameContainer(first.userName, first.userId, type))
                        .appendBuilder(userNameContainer(second.userName, second.userId, type))
                        .appendBuilder(numContainer(1))
                        .appendBuilder(commentContainer(songName))
                        .appendBuilder(timestampContainer(timestamp))
                        .strRes(vocalStrThreeResource())
                        .build(
                            context,
                            "sm_userAnameA",
                            "sm_userBnameB",
                            "sm_num",
                            "sm_song_name",
                            "sm_update_time"
                        )
                }
        }
        return EMPTY_CONTENT
    }

    //builder 大于三人用户的消息内容
    private fun buildOtherUserContent(context: Context): SpannableStringBuilder {
        // Reached for counts above 3 and for negative counts. The remainder shown is totalUserNum
        // minus the two named users, so 7 gives 5.
        userModels.getOrNullAt(0)?.let { first ->
            userModels.getOrNullAt(1)
                ?.let { second ->
                    if (totalUserNum < 2) {
                        totalUserNum = 2
                    }
                    return ContentBuilder()
                        .appendBuilder(userNameContainer(first.userName, first.userId, type))
                        .appendBuilder(userNameContainer(second.userName, second.userId, type))
                        .appendBuilder(numContainer(totalUserNum - 2))
                        .appendBuilder(commentContainer(songName))
                        .appendBuilder(timestampContainer(timestamp))
                        .strRes(vocalStrOtherResource())
                        .build(
                            context,
                            "sm_userAnameA",
                            "sm_userBnameB",
                            "sm_num",
                            "sm_song_name",
                            "sm_update_time"
                        )
                }
        }
        return EMPTY_CONTENT
    }
}
