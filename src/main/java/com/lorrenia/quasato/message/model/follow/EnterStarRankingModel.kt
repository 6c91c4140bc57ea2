/*
 * Builds the follow notice that a user has reached the star ranking, showing the user, a formatted
 * rank and a time. After the superclass conversion, convertFromMessageBean takes the rank from the
 * bean's num and keeps the user list. buildMessageContent gives EMPTY_CONTENT unless both the rank
 * and a first user exist. Its wording depends on whether the rank is 15 or lower.
 */
package com.lorrenia.quasato.message.model.follow

import android.content.Context
import android.text.SpannableStringBuilder
import com.lorrenia.framework.utils.ext.getOrNullAt
import com.lorrenia.quasato.R
import com.lorrenia.quasato.message.bean.MessageItemBean
import com.lorrenia.quasato.message.bean.MessageUserBean
import com.lorrenia.quasato.message.utils.ImageLoader
import com.lorrenia.quasato.message.model.ContentBuilder
import com.lorrenia.quasato.message.model.ContentBuilder.Container.Companion.numContainer
import com.lorrenia.quasato.message.model.ContentBuilder.Container.Companion.timestampContainer
import com.lorrenia.quasato.message.model.ContentBuilder.Container.Companion.userNameContainer
import com.lorrenia.quasato.message.model.base.BaseModel

/**
 * 关注:关注用户收到送星上榜
 */
class EnterStarRankingModel : BaseModel() {

    /**
     * Assigned from ID_PROVIDER once, as the instance is constructed.
     */
    @JvmField
    val legoIndex: Int = ID_PROVIDER.getAndIncrement()
    /**
     * Only the first entry is ever read when building.
     */
    @JvmField
    var userModels: List<MessageUserBean>? = null
    /**
     * Starts at 100, but conversion always overwrites it with the bean's num.
     */
    @JvmField
    var rankingNum: Int? = 100

    override val type: Int get() = TYPE

    override fun convertFromMessageBean(messageBean: MessageItemBean) {
        super.convertFromMessageBean(messageBean)
        rankingNum = messageBean.num
        userModels = messageBean.messageUserBeanList
    }

    override fun buildMessageContent(ctx: Context): SpannableStringBuilder {
        // A null rank returns EMPTY_CONTENT at once, without looking at the users.
        val rank = rankingNum ?: return EMPTY_CONTENT
        // Ranks up to and including 15 use the top-fifteen star wording and larger ranks the
        // other; for example 9 gives top and 20 gives below. The rank is passed through
        // ImageLoader.formatRankNum before the count container receives it.
        userModels.getOrNullAt(0)?.let { first ->
            val strRes =
                if (rank <= 15) R.string.content_message_following_enter_star_ranking_top_fifteen
                else R.string.content_message_following_enter_star_ranking_below_fifteen
            return ContentBuilder()
                .appendBuilder(userNameContainer(first.userName, first.userId, type))
                .appendBuilder(numContainer(ImageLoader.formatRankNum(rank)))
                .appendBuilder(timestampContainer(timestamp))
                .strRes(strRes)
                .build(ctx, "sm_user_name", "sm_song_name", "sm_update_time")
        }
        return EMPTY_CONTENT
    }

    companion object {
        const val TYPE = 10014
    }
}
