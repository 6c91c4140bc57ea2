/*
 * Builds the message list adapter by registering, at construction, one component for each kind of
 * message, notice, chat, conversation, group, follow, ad, header and footer row. The required
 * MessageActionListener is passed to every component constructor below that accepts one. The
 * optional UserActionListener reaches only the follow-friend rows, through UserActionForwarder.
 * The init block first switches both legacy lego options off and then registers the groups in one
 * fixed sequence. add is private, so nothing outside this class registers components.
 */
package com.lorrenia.quasato.message.adapter

import com.lorrenia.common.component.CommonFooterComponent
import com.lorrenia.common.component.CommonHeaderComponent
import com.lorrenia.common.view.recyclerview.trace.TraceLegoAdapter
import com.quavarex.lego.LegoComponent
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.quasato.magicad.MagicAdComponent
import com.lorrenia.quasato.message.adapter.notice.BestSoloMessageAdapter
import com.lorrenia.quasato.message.adapter.notice.FreeGiftEmptyDelegate
import com.lorrenia.quasato.message.adapter.notice.GiftRankingMessageAdapter
import com.lorrenia.quasato.message.adapter.notice.ShareRankingMessageAdapter
import com.lorrenia.quasato.message.adapter.notice.SongOnTrendingDelegate
import com.lorrenia.quasato.message.adapter.notice.SongTopMessageAdapter
import com.lorrenia.quasato.message.adapter.notice.StarRankingMessageAdapter
import com.lorrenia.quasato.message.adapter.notice.SystemCommonMessageAdapter
import com.lorrenia.quasato.message.adapter.notice.SystemOutGiftRankingAdapter
import com.lorrenia.quasato.message.adapter.notice.SystemOutStarRankingAdapter
import com.lorrenia.quasato.message.adapter.rank.RecordingOnTheListDelegate
import com.lorrenia.quasato.message.binder.AskVoterProgressBinder
import com.lorrenia.quasato.message.binder.AskVoterStartBinder
import com.lorrenia.quasato.message.binder.CommentImageBinder
import com.lorrenia.quasato.message.binder.CommentPraisedBinder
import com.lorrenia.quasato.message.binder.CommentRepliedBinder
import com.lorrenia.quasato.message.binder.CommentRepostBinder
import com.lorrenia.quasato.message.binder.CommentTextBinder
import com.lorrenia.quasato.message.binder.CommentVideoBinder
import com.lorrenia.quasato.message.binder.FollowAggregationBinder
import com.lorrenia.quasato.message.binder.FriendShareRecordingBinder
import com.lorrenia.quasato.message.binder.InvitedCollaborationBinder
import com.lorrenia.quasato.message.binder.LikeImageBinder
import com.lorrenia.quasato.message.binder.LikeRepostBinder
import com.lorrenia.quasato.message.binder.LikeTextBinder
import com.lorrenia.quasato.message.binder.LikeVideoBinder
import com.lorrenia.quasato.message.binder.MentionedByFriendBinder
import com.lorrenia.quasato.message.binder.MultiFollowAggregationBinder
import com.lorrenia.quasato.message.binder.NewFansBinder
import com.lorrenia.quasato.message.binder.NewLikeBinder
import com.lorrenia.quasato.message.binder.PickVocalBinder
import com.lorrenia.quasato.message.binder.ReceiveGiftAggregationBinder
import com.lorrenia.quasato.message.binder.ReceiveGiftBinder
import com.lorrenia.quasato.message.binder.RecommendFacebookBinder
import com.lorrenia.quasato.message.binder.RecommendFollowBinder
import com.lorrenia.quasato.message.binder.RecommendPymkBinder
import com.lorrenia.quasato.message.binder.RecordingCommentedBinder
import com.lorrenia.quasato.message.binder.RecordingSharedBinder
import com.lorrenia.quasato.message.binder.RelivePushBinder
import com.lorrenia.quasato.message.binder.ReliveShareBinder
import com.lorrenia.quasato.message.binder.RepostImageBinder
import com.lorrenia.quasato.message.binder.RepostRepostBinder
import com.lorrenia.quasato.message.binder.RepostTextBinder
import com.lorrenia.quasato.message.binder.RepostVideoBinder
import com.lorrenia.quasato.message.binder.UserJoinCollaborationBinder
import com.lorrenia.quasato.message.binder.follow.AskFollowerVotesBinder
import com.lorrenia.quasato.message.binder.follow.AskVotesAgainBinder
import com.lorrenia.quasato.message.binder.follow.EnterBestSoloBinder
import com.lorrenia.quasato.message.binder.follow.EnterGiftRankingBinder
import com.lorrenia.quasato.message.binder.follow.EnterShareRankingBinder
import com.lorrenia.quasato.message.binder.follow.EnterStarRankingBinder
import com.lorrenia.quasato.message.binder.follow.FollowUserBinder
import com.lorrenia.quasato.message.binder.follow.LikeRecordImageBinder
import com.lorrenia.quasato.message.binder.follow.LikeRecordMultiImageBinder
import com.lorrenia.quasato.message.binder.follow.MultiGiftBinder
import com.lorrenia.quasato.message.binder.follow.NewRecordBinder
import com.lorrenia.quasato.message.binder.follow.PostCollaborationBinder
import com.lorrenia.quasato.message.binder.follow.PostRecordCommentBinder
import com.lorrenia.quasato.message.binder.follow.PraiseRecordCommentBinder
import com.lorrenia.quasato.message.binder.follow.ReplyCommentAggregationBinder
import com.lorrenia.quasato.message.binder.follow.ReplyRecordCommentBinder
import com.lorrenia.quasato.message.binder.follow.RepostRecordBinder
import com.lorrenia.quasato.message.binder.follow.SingleGiftBinder
import com.lorrenia.quasato.message.binder.follow.StarCollabBinder
import com.lorrenia.quasato.message.component.EmptyMessageAdapter
import com.lorrenia.quasato.message.component.TopMessageAdapter
import com.lorrenia.quasato.message.adapter.top.MessageKtvAdapter
import com.lorrenia.quasato.message.adapter.top.MessageLiveAdapter
import com.lorrenia.quasato.message.component.group.GroupInviteBinder
import com.lorrenia.quasato.message.component.group.GroupMessageBinder
import com.lorrenia.quasato.message.component.group.GroupNoticeBinder
import com.lorrenia.quasato.user.adapter.FollowFriendAdapter
import com.lorrenia.quasato.user.model.FollowResponseBean

/**
 * 消息列表，注册各类消息条目组件
 */
class MessageListAdapter(listener: MessageActionListener, userListener: UserActionListener?) : TraceLegoAdapter() {

    /** The lego options of older lists: disposables kept per row, rows of strings diffed by hash. */
    var isLegacyLifecycleDisposableUse = true
    /**
     * Both options start as true, but the init block sets them to false. Every new instance
     * therefore runs with the non-legacy behaviour unless a caller changes them afterwards.
     */
    var isLegacyDiffStringUseHashCode = true

    /**
     * Every registration in this class goes through this one wrapper. The sequence of add calls is
     * the sequence in which components are handed on.
     */
    private fun add(component: LegoComponent<*, *>) = a(component)

    /**
     * The callback set shared by most message, notice, chat, conversation and group components.
     * The same instance is passed to all of them, so one implementation serves the whole list.
     */
    interface MessageActionListener {
        fun onRequestFollow(position: Int, recordingId: String?)
        // The caller provides the ApiSubscriber that receives the FollowResponseBean result, so
        // the implementer reports the outcome through it rather than through a return value.
        fun onFollowResult(status: Int, userId: String?, callback: ApiSubscriber<FollowResponseBean>)
        fun onRemoveMessage(messageId: String)
        fun onSendMessage(messageId: String, textContent: String, type: String)
        fun onOpenProfile(userId: String)
    }

    /**
     * Used only by the follow-friend rows, and may be null. Its userId parameters are nullable
     * even though the forwarder always passes a non-null String.
     */
    interface UserActionListener {
        fun onFollow(userId: String?)
        fun onUnfollow(userId: String?)
    }

    init {
        // Set before any component is registered, so the flags already hold their final values
        // when the first add call runs.
        isLegacyLifecycleDisposableUse = false
        isLegacyDiffStringUseHashCode = false
        // Registration runs in this sequence: message, notice, conversation, chat and header
        // items, then the top message, follow, group, ad, common header and common footer
        // components.
        addMessageItems(listener)
        addNoticeItems(listener)
        addConversationItems(listener)
        addChatItems(listener)
        addHeaderItems(listener)
        // Registered on its own between the header delegate and the follow rows, and given the
        // shared action listener.
        add(TopMessageAdapter(listener))
        addFollowItems(userListener)
        addGroupItems(listener)
        // The magic ad, common header and common footer components receive no listener, so no
        // action from them is routed through this adapter.
        add(MagicAdComponent())
        add(CommonHeaderComponent())
        add(CommonFooterComponent())
    }

    private fun addGroupItems(listener: MessageActionListener) {
        add(GroupMessageBinder(listener))
        add(GroupInviteBinder(listener))
        add(GroupNoticeBinder(listener))
    }

    /**
     * Unlike MessageAdListAdapter, this version never calls setFollowEnabled. The follow adapter
     * keeps whatever follow setting it has by default. The empty-message component is registered
     * right after it.
     */
    private fun addFollowItems(listener: UserActionListener?) {
        val followAdapter = FollowFriendAdapter().also {
            it.clickListener = UserActionForwarder(listener)
        }
        add(followAdapter)
        add(EmptyMessageAdapter())
    }

    /**
     * Binders constructed without the listener, such as MultiFollowAggregationBinder and the
     * repost, comment and like binders, get no callbacks from this adapter.
     */
    private fun addMessageItems(listener: MessageActionListener) {
        add(NewFansBinder(listener))
        add(NewLikeBinder(listener))
        add(InvitedCollaborationBinder(listener))
        add(RecordingSharedBinder(listener))
        add(RecordingCommentedBinder(listener))
        add(CommentRepliedBinder(listener))
        add(CommentPraisedBinder(listener))
        add(RecommendFollowBinder(listener))
        add(RecommendFacebookBinder(listener))
        add(RecommendPymkBinder(listener))
        add(RelivePushBinder(listener))
        add(ReliveShareBinder(listener))
        add(FriendShareRecordingBinder(listener))
        add(MentionedByFriendBinder(listener))
        add(ReceiveGiftBinder(listener))
        add(AskVoterStartBinder(listener))
        add(AskVoterProgressBinder(listener))
        add(ReceiveGiftAggregationBinder(listener))
        add(UserJoinCollaborationBinder(listener))
        // The multi-user follow aggregation binder takes no listener, while the single
        // FollowAggregationBinder on the next line does.
        add(MultiFollowAggregationBinder())
        add(FollowAggregationBinder(listener))
        // Four content variants each for repost, comment and like (image, video, text and repost),
        // all registered without a listener.
        add(RepostImageBinder())
        add(RepostVideoBinder())
        add(RepostTextBinder())
        add(RepostRepostBinder())
        add(CommentImageBinder())
        add(CommentVideoBinder())
        add(CommentTextBinder())
        add(CommentRepostBinder())
        add(LikeImageBinder())
        add(LikeVideoBinder())
        add(LikeTextBinder())
        add(LikeRepostBinder())
        add(PickVocalBinder())
    }

    /**
     * The this.add calls and the plain add calls are the same call. Among the ranking components,
     * only the share ranking adapter receives the listener. The star, gift and system-out ranking
     * adapters, like the free-gift empty delegate, get none.
     */
    private fun addNoticeItems(listener: MessageActionListener) {
            this.add(SystemCommonMessageAdapter(listener))
            this.add(SongOnTrendingDelegate(listener))
            this.add(BestSoloMessageAdapter(listener))
            this.add(SongTopMessageAdapter(listener))
            add(StarRankingMessageAdapter())
            add(GiftRankingMessageAdapter())
            add(ShareRankingMessageAdapter(listener))
            add(SystemOutStarRankingAdapter())
            add(SystemOutGiftRankingAdapter())
            add(FreeGiftEmptyDelegate())
    }

    /**
     * The live and KTV conversation adapters both receive the shared listener.
     */
    private fun addConversationItems(listener: MessageActionListener) {
        add(MessageLiveAdapter(listener))
        add(MessageKtvAdapter(listener))
    }

    /**
     * The chat-style binders mostly take the listener. FollowUserBinder, MultiGiftBinder,
     * EnterStarRankingBinder and EnterGiftRankingBinder are constructed without it.
     */
    private fun addChatItems(listener: MessageActionListener) {
        add(NewRecordBinder(listener))
        add(LikeRecordImageBinder(listener))
        add(LikeRecordMultiImageBinder(listener))
        add(FollowUserBinder())
        add(PostRecordCommentBinder(listener))
        add(ReplyRecordCommentBinder(listener))
        add(PraiseRecordCommentBinder(listener))
        add(PostCollaborationBinder(listener))
        add(AskFollowerVotesBinder(listener))
        add(AskVotesAgainBinder(listener))
        add(SingleGiftBinder(listener))
        add(MultiGiftBinder())
        add(RepostRecordBinder(listener))
        add(StarCollabBinder(listener))
        add(EnterBestSoloBinder(listener))
        add(EnterStarRankingBinder())
        add(EnterGiftRankingBinder())
        add(EnterShareRankingBinder(listener))
        add(ReplyCommentAggregationBinder(listener))
    }


    /**
     * Only a single delegate, the recording-on-the-list row, is registered here, and it receives
     * the shared listener.
     */
    private fun addHeaderItems(listener: MessageActionListener) {
        add(RecordingOnTheListDelegate(listener))
    }

    /**
     * 转发动作回调
     */
    class UserActionForwarder(private val listener: UserActionListener?) : FollowFriendAdapter.FriendActionListener {
        /**
         * A row tap is forwarded as onUnfollow with the same user ID. When no UserActionListener
         * was supplied, the tap is ignored.
         */
        override fun onItemClick(userID: String) {
            this.listener?.onUnfollow(userID)
        }

        /**
         * A follow-button tap is forwarded as onFollow. With a null listener, nothing happens.
         */
        override fun onFollowClick(userID: String) {
            this.listener?.onFollow(userID)
        }
    }

}
