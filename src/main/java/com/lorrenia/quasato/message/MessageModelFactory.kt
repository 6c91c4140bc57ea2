/*
 * Turns a MessageItemBean into a message model by looking up a factory keyed by the bean's integer
 * type. The init block fills one ArrayMap through five register methods and then adds type 33.
 * buildModel asks createModel for the factory's product and then lets that model fill itself from
 * the bean through convertFromMessageBean. A null bean, or a type with no registered factory,
 * yields null. Keys fall into groups: 1–34, 100–106, 1001–1002, the record types (three from model
 * TYPE constants plus 10004–10015), and 30001.
 */
package com.lorrenia.quasato.message

import androidx.collection.ArrayMap
import com.lorrenia.quasato.message.bean.MessageItemBean
import com.lorrenia.quasato.message.factory2.GeneralMessageFactory
import com.lorrenia.quasato.message.factory.base.MessageModelFactory as BaseModelFactory
import com.lorrenia.quasato.message.factory.AskVoterProgressFactory
import com.lorrenia.quasato.message.factory.AskVoterStartFactory
import com.lorrenia.quasato.message.factory.CommentImageFactory
import com.lorrenia.quasato.message.factory.CommentPraisedFactory
import com.lorrenia.quasato.message.factory.CommentRepliedFactory
import com.lorrenia.quasato.message.factory.CommentRepostFactory
import com.lorrenia.quasato.message.factory.CommentTextFactory
import com.lorrenia.quasato.message.factory.CommentVideoFactory
import com.lorrenia.quasato.message.factory.FollowAggregationFactory
import com.lorrenia.quasato.message.factory.FriendShareRecordingFactory
import com.lorrenia.quasato.message.factory.InvitedCollaborationFactory
import com.lorrenia.quasato.message.factory.LikeImageFactory
import com.lorrenia.quasato.message.factory.LikeRepostFactory
import com.lorrenia.quasato.message.factory.LikeTextFactory
import com.lorrenia.quasato.message.factory.LikeVideoFactory
import com.lorrenia.quasato.message.factory.MentionedByFriendFactory
import com.lorrenia.quasato.message.factory.NewFansFactory
import com.lorrenia.quasato.message.factory.NewLikeFactory
import com.lorrenia.quasato.message.factory.PickVocalFactory
import com.lorrenia.quasato.message.factory.ReceiveGiftAggregationFactory
import com.lorrenia.quasato.message.factory.ReceiveGiftFactory
import com.lorrenia.quasato.message.factory.RecommendFacebookFactory
import com.lorrenia.quasato.message.factory.RecommendFollowFactory
import com.lorrenia.quasato.message.factory.RecommendPymkFactory
import com.lorrenia.quasato.message.factory.RecordingCommentedFactory
import com.lorrenia.quasato.message.factory.RecordingSharedFactory
import com.lorrenia.quasato.message.factory.RelivePushFactory
import com.lorrenia.quasato.message.factory.ReliveShareFactory
import com.lorrenia.quasato.message.factory.RepostImageFactory
import com.lorrenia.quasato.message.factory.RepostRepostFactory
import com.lorrenia.quasato.message.factory.RepostTextFactory
import com.lorrenia.quasato.message.factory.RepostVideoFactory
import com.lorrenia.quasato.message.factory.UserJoinCollaborationFactory
import com.lorrenia.quasato.message.factory.follow.AskFollowerVotesFactory
import com.lorrenia.quasato.message.factory.follow.AskVotesAgainFactory
import com.lorrenia.quasato.message.factory.follow.EnterBestSoloFactory
import com.lorrenia.quasato.message.factory.follow.EnterRankingFactory
import com.lorrenia.quasato.message.factory.follow.FollowUserFactory
import com.lorrenia.quasato.message.factory.follow.GiftFactory
import com.lorrenia.quasato.message.factory.follow.LikeRecordFactory
import com.lorrenia.quasato.message.factory.follow.NewRecordFactory
import com.lorrenia.quasato.message.factory.follow.PostCollaborationFactory
import com.lorrenia.quasato.message.factory.follow.PostRecordCommentFactory
import com.lorrenia.quasato.message.factory.follow.PraiseRecordCommentFactory
import com.lorrenia.quasato.message.factory.follow.ReplyCommentAggregationFactory
import com.lorrenia.quasato.message.factory.follow.ReplyRecordCommentFactory
import com.lorrenia.quasato.message.factory.follow.RepostRecordFactory
import com.lorrenia.quasato.message.factory.follow.StarCollabFactory
import com.lorrenia.quasato.message.factory.rank.RecordingListModelFactory
import com.lorrenia.quasato.message.factory.system.FreeGiftModelFactory
import com.lorrenia.quasato.message.factory.system.SongOnTrendingModelFactory
import com.lorrenia.quasato.message.factory.system.SystemBestSoloModelFactory
import com.lorrenia.quasato.message.factory.system.SystemCommonModelFactory
import com.lorrenia.quasato.message.factory.system.SystemOutRankingModelFactory
import com.lorrenia.quasato.message.factory.system.SystemRankingModelFactory
import com.lorrenia.quasato.message.factory.system.SystemSongTopModelFactory
import com.lorrenia.quasato.message.factory.top.MessageKtvModelFactory
import com.lorrenia.quasato.message.factory.top.MessageLiveModelFactory
import com.lorrenia.quasato.message.model.base.BaseModel
import com.lorrenia.quasato.message.model.follow.FollowUserModel
import com.lorrenia.quasato.message.model.follow.LikeRecordImageModel
import com.lorrenia.quasato.message.model.follow.NewRecordModel

/**
 * 消息model工厂
 *
 *
 */

class MessageModelFactory {
    /**
     * Maps each message type to the single factory instance that serves it. One instance is reused
     * for every bean of that type for the life of this object.
     */
    private val modelMap = ArrayMap<Int, BaseModelFactory>()

    /**
     * The registration order matters only for duplicate keys. ArrayMap.put replaces an existing
     * entry, so a key registered later wins over an earlier one.
     */
    init {
        registerBasicTypes()
        registerGroupTypes()
        registerNotificationTypes()
        registerRecordTypes()
        registerExtraTypes()
        // Type 33 maps to GeneralMessageFactory. Because it is put last, it replaces any earlier
        // registration of 33.
        modelMap.put(33, GeneralMessageFactory())
    }

    /**
     * The factory's result is cast to the caller's T without any check here. buildModel asks for
     * BaseModel, so T is always BaseModel in this class.
     */
    private fun <T : BaseModel> createModel(bean: MessageItemBean): T? {
        // For example, a bean of type 7 finds CommentPraisedFactory, while a bean of type 50 finds
        // nothing and gets null.
        val factory = modelMap[bean.type]
        return if (factory == null) null else factory.create(bean) as T
    }

    /**
     * Covers types 1 through 32 and 34. Type 33 is handled separately at the end of init.
     */
    private fun registerBasicTypes() {
        modelMap.put(1, NewFansFactory())
        modelMap.put(2, NewLikeFactory())
        modelMap.put(3, InvitedCollaborationFactory())
        modelMap.put(4, RecordingSharedFactory())
        modelMap.put(5, RecordingCommentedFactory())
        modelMap.put(6, CommentRepliedFactory())
        modelMap.put(7, CommentPraisedFactory())
        modelMap.put(8, RecommendFollowFactory())
        modelMap.put(9, RecommendFacebookFactory())
        modelMap.put(10, RecommendPymkFactory())
        modelMap.put(11, RelivePushFactory())
        modelMap.put(12, ReliveShareFactory())
        modelMap.put(13, FriendShareRecordingFactory())
        modelMap.put(14, MentionedByFriendFactory())
        modelMap.put(15, ReceiveGiftFactory())
        modelMap.put(16, AskVoterStartFactory())
        modelMap.put(17, AskVoterProgressFactory())
        modelMap.put(18, ReceiveGiftAggregationFactory())
        modelMap.put(19, UserJoinCollaborationFactory())
        modelMap.put(20, FollowAggregationFactory())
        modelMap.put(21, RepostImageFactory())
        modelMap.put(22, RepostVideoFactory())
        modelMap.put(23, RepostTextFactory())
        modelMap.put(24, RepostRepostFactory())
        modelMap.put(25, CommentImageFactory())
        modelMap.put(26, CommentVideoFactory())
        modelMap.put(27, CommentTextFactory())
        modelMap.put(28, CommentRepostFactory())
        modelMap.put(29, LikeImageFactory())
        modelMap.put(30, LikeVideoFactory())
        modelMap.put(31, LikeTextFactory())
        modelMap.put(32, LikeRepostFactory())
        modelMap.put(34, PickVocalFactory())
    }

    /**
     * Types 100 to 106 map to the system message factories.
     */
    private fun registerGroupTypes() {
        modelMap.put(100, SystemCommonModelFactory())
        modelMap.put(101, SongOnTrendingModelFactory())
        modelMap.put(102, SystemBestSoloModelFactory())
        modelMap.put(103, SystemSongTopModelFactory())
        modelMap.put(104, SystemRankingModelFactory())
        modelMap.put(105, SystemOutRankingModelFactory())
        modelMap.put(106, FreeGiftModelFactory())
    }

    /**
     * The put order has no effect on lookups, because the keys 1001 and 1002 differ.
     */
    private fun registerNotificationTypes() {
        modelMap.put(1002, MessageLiveModelFactory())
        modelMap.put(1001, MessageKtvModelFactory())
    }

    /**
     * The first three keys come from the TYPE constants of the models. If one of them equals a key
     * registered before it, this put replaces that factory, and type 33 is the only one put after
     * this method. The remaining keys run from 10004 to 10015.
     */
    private fun registerRecordTypes() {
        modelMap.put(NewRecordModel.TYPE, NewRecordFactory())
        modelMap.put(LikeRecordImageModel.TYPE, LikeRecordFactory())
        modelMap.put(FollowUserModel.TYPE, FollowUserFactory())
        modelMap.put(10004, PostRecordCommentFactory())
        modelMap.put(10005, ReplyRecordCommentFactory())
        modelMap.put(10006, PraiseRecordCommentFactory())
        modelMap.put(10007, PostCollaborationFactory())
        modelMap.put(10008, AskFollowerVotesFactory())
        modelMap.put(10009, AskVotesAgainFactory())
        modelMap.put(10010, GiftFactory())
        modelMap.put(10011, RepostRecordFactory())
        modelMap.put(10012, StarCollabFactory())
        modelMap.put(10013, EnterBestSoloFactory())
        modelMap.put(10014, EnterRankingFactory())
        modelMap.put(10015, ReplyCommentAggregationFactory())
    }

    /**
     * Type 30001 is the only key in this group, and it maps to the recording list factory.
     */
    private fun registerExtraTypes() {
        modelMap.put(30001, RecordingListModelFactory())
    }

    /**
     * This is the public entry point. The model is first created by the factory for bean.type and
     * then filled from the same bean, so a factory only has to produce the right model class.
     */
    fun buildModel(bean: MessageItemBean?): BaseModel? {
        //无效ItemBean
        if (bean == null) return null
        val messageModel = createModel<BaseModel>(bean)
        // The safe call skips conversion when no factory matched, and null is returned unchanged.
        messageModel?.convertFromMessageBean(bean)
        return messageModel
    }

}
