/*
 * Builds share parameters and channel lists for recordings, pictures, tweets, live rooms, families
 * and links, then either opens a share dialog or shares straight to one channel or chat. The
 * direct-channel methods do nothing when the activity is null; otherwise they call
 * ShareHelper.shareTo and record a ShareSubscriberTaskModel through ShareTaskTracker.addTask. Chat
 * sends to users first save the targets in FriendCache, then send one message per target.
 * Recording dialogs call ShareHelper2.loadShareInfo and derive video or audio from media_type
 * before building channels. Every dialog gets its channels, params, listener and menu set before
 * it is shown.
 */
package com.lorrenia.quasato.share

import android.app.Activity
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.ext.showAllowingStateLoss
import com.lorrenia.quasato.R
import com.lorrenia.quasato.bean.RequestBean.RecordingInviteBean
import com.lorrenia.quasato.chatinterfacelib.ChatServiceFacade
import com.lorrenia.quasato.chatinterfacelib.bean.ChatRecordingBean
import com.lorrenia.quasato.chatinterfacelib.bean.ChatShareBean
import com.lorrenia.quasato.common.CommonUtils
import com.lorrenia.quasato.familyinterface.bean.FamilyInfoBean
import com.lorrenia.quasato.general.bean.PictureModel
import com.lorrenia.quasato.general.bean.RecordingBean
import com.lorrenia.quasato.general.bean.tweet.TweetBean
import com.lorrenia.quasato.live.model.LiveModel
import com.lorrenia.quasato.share.model.FriendModel
import com.lorrenia.quasato.share.model.ShareParams
import com.lorrenia.quasato.share.model.ShareSubscriberTaskModel
import com.lorrenia.quasato.share.model.ShareType
import com.lorrenia.quasato.share.ui.PlayDetailMoreFragment
import com.lorrenia.quasato.share.ui.PlayDetailShareDialog
import com.lorrenia.quasato.share.ui.PlayDetailShareDialog2
import com.lorrenia.quasato.share.ui.ShareDialog
import com.lorrenia.quasato.share.ui.ShareDialog.ShareItemListener
import com.lorrenia.quasato.share.ui.ShareItemModel
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.model.UserModel
import com.lorrenia.quasato.util.ProfileNavigator
import com.lorrenia.quasato.vocalchallengeinterface.bean.VocalChallengeInviteData
import io.reactivex.Observable

/**
 * 分享API门面。
 */
object ShareHelper4 {

    /**
     * 分享到聊天
     */
    fun shareToChat(
        title: String?,
        content: String?,
        link: String?,
        bezierImage: String?,
        promotion: Boolean = false
    ) {
        // The channel list starts from the unsupported-channel filter. A null or empty bezierImage
        // (for example "") also removes Facebook, Messenger and copy link. YouTube is removed in
        // every case.
        var channels: List<ShareItemModel> = ShareHelper.filterUnsupportedChannels(ShareHelper2.getShareChannels())
        if (bezierImage.isNullOrEmpty()) {
            channels = channels.filter {
                it.typeId != ShareType.TYPE_FACEBOOK.typeId
                    && it.typeId != ShareType.TYPE_MESSENGER.typeId
                    && it.typeId != ShareType.TYPE_COPY_LINK.typeId
            }
        }
        channels = channels.filter { it.typeId != ShareType.TYPE_YOUTUBE.typeId }

        // bezierImage is the picture of the share.
        val params = ShareParams(
            title = title,
            imageUrl = bezierImage,
            link = link,
            content = content
        )
        // The extra Bundle carries a ChatShareBean under shareBeanKey, built from the current
        // user. With no current user, avatar and verifiedInfo are null and isVerified is false.
        // shareModeKey is set to defaultCount, and both keys are read from ShareParams2.
        val extra = Bundle()
        extra.putParcelable(
            ShareParams2.shareBeanKey,
            ChatShareBean(
                UserManager.getUserId(),
                UserManager.getCurrentUser()?.avatar,
                UserManager.getUserName(),
                UserManager.getCurrentUser()?.isVerified ?: false,
                UserManager.getCurrentUser()?.verifiedInfo,
                null,
                null,
                title,
                link,
                true,
                ResourceUtils.getString(R.string.join),
                bezierImage,
                "none"
            )
        )
        extra.putInt(ShareParams2.shareModeKey, ShareParams2.defaultCount)
        params.extra = extra
        // No listener is passed, so showShareSheet opens a full, cancelable ShareDialog with no
        // extras.
        showShareSheet(params, channels)
    }

    /**
     * 分享到应用
     */
    fun shareToApps(
        title: String?,
        content: String?,
        link: String?,
        bezierImage: String?
    ) {
        // Uses filterWithoutInstagram in place of the unsupported-channel filter, then applies the
        // same image and YouTube rules as shareToChat.
        var channels: List<ShareItemModel> = ShareHelper.filterWithoutInstagram(ShareHelper2.getShareChannels())
        if (bezierImage.isNullOrEmpty()) {
            channels = channels.filter {
                it.typeId != ShareType.TYPE_FACEBOOK.typeId
                    && it.typeId != ShareType.TYPE_MESSENGER.typeId
                    && it.typeId != ShareType.TYPE_COPY_LINK.typeId
            }
        }
        channels = channels.filter { it.typeId != ShareType.TYPE_YOUTUBE.typeId }

        // Opens the compact sheet, where ShareDialog gets true as its first argument. No chat
        // Bundle is attached here, unlike shareToChat.
        showCompactShareSheet(
            ShareParams(
                title = title,
                imageUrl = bezierImage,
                link = link,
                content = content
            ),
            channels,
            null
        )
    }

    /**
     * 通用分享 — 指定渠道，不弹出选择面板
     */
    fun shareGeneric(isVideo: Boolean, activity: Activity?, shareChannel: Int, shareParams: ShareParams) {
        // A null activity means nothing is shared and no task is recorded.
        if (activity == null) return
        ShareHelper.shareTo(isVideo, activity, shareChannel, shareParams)
        // The task is recorded after shareTo with taskType 0 and no id; it stores only the channel
        // typeId.
        ShareTaskTracker.addTask(activity, ShareSubscriberTaskModel(taskType = 0, typeId = shareChannel))
    }

    /**
     * 分享录音到指定渠道
     */
    fun shareRecording(activity: Activity?, recordingId: String, shareChannel: Int, shareParams: ShareParams) {
        if (activity == null) return
        // fillShareParams gets the same shareParams object before shareTo, so whatever it fills in
        // for this recording is what gets shared.
        ShareHelper2.fillShareParams(recordingId, shareParams)
        ShareHelper.shareTo(false, activity, shareChannel, shareParams)
        ShareTaskTracker.addTask(activity, ShareSubscriberTaskModel(taskType = 1, id = recordingId, typeId = shareChannel))
    }

    /**
     * 分享图片到指定渠道
     */
    fun sharePicture(activity: Activity?, pictureId: String, shareChannel: Int, shareParams: ShareParams) {
        if (activity == null) return
        // Picture share info is applied to shareParams first, then the share goes through
        // shareGeneric.
        PictureShareManager.applyShareInfo(pictureId, shareParams)
        shareGeneric(false, activity, shareChannel, shareParams)
        ShareTaskTracker.addTask(activity, ShareSubscriberTaskModel(taskType = 2, id = pictureId, typeId = shareChannel))
    }

    /**
     * 分享动态到指定渠道
     */
    fun shareTweet(activity: Activity?, tweetId: String, shareChannel: Int, recordId: String?, shareParams: ShareParams) {
        if (activity == null) return
        // The params are cached under tweetId before sharing. The task stores recordId as smType,
        // and a null recordId is allowed.
        ShareParamsFactory.cacheTweetParams(tweetId, shareParams)
        ShareHelper.shareTo(false, activity, shareChannel, shareParams)
        ShareTaskTracker.addTask(activity, ShareSubscriberTaskModel(taskType = 3, id = tweetId, typeId = shareChannel, smType = recordId))
    }

    // ---- Share to Chat actions ----

    /** 发送录音邀请到聊天 */
    fun inviteFriendsToRecording(recordId: String, inviteType: Int, targetUsers: List<FriendModel>): Observable<EmptyResponse> {
        // Targets are saved in FriendCache before the invite is built, so they are cached even if
        // the request later fails.
        FriendCache.saveFriends(targetUsers)
        // Only typeSecond selects collabInviteKey. defaultType and every other value fall back to
        // defaultText.
        val text = if (inviteType == ShareParams2.defaultType) {
            ShareParams2.defaultText
        } else if (inviteType == ShareParams2.typeSecond) {
            ShareParams2.collabInviteKey
        } else {
            ShareParams2.defaultText
        }
        // Only the friend ids are sent. The returned Observable goes back to the caller unchanged.
        return ShareHelper.sendRecordInvite(recordId, text, targetUsers.map { it.id })
    }

    /** 发送录音邀请 */
    @JvmStatic
    fun sendRecordingInvite(inviteBean: RecordingInviteBean, targetUsers: List<FriendModel>): Observable<EmptyResponse> {
        FriendCache.saveFriends(targetUsers)
        // targetUsers are only cached here; the recipients come from inviteBean itself.
        return ShareHelper.sendRecordingInvite(inviteBean)
    }

    /** 发送录音消息到聊天 */
    fun sendRecordingToChats(chatRecordingBean: ChatRecordingBean, targetUsers: List<FriendModel>) {
        FriendCache.saveFriends(targetUsers)
        // One message is sent per user, so an empty list sends nothing.
        targetUsers.forEach { user ->
            ChatServiceFacade.sendShareRecordingMessage(chatRecordingBean, user.id)
        }
    }

    /** 发送分享消息到聊天 */
    fun sendShareToChats(chatShareBean: ChatShareBean, targetUsers: List<FriendModel>) {
        FriendCache.saveFriends(targetUsers)
        targetUsers.forEach { user ->
            ChatServiceFacade.sendCustomShareMessage(chatShareBean, user.id)
        }
    }

    /** 直接发送分享消息到用户 */
    fun sendShareToUsers(chatShareBean: ChatShareBean, targetUsers: List<FriendModel>) {
        FriendCache.saveFriends(targetUsers)
        // Same per-user loop as sendShareToChats, but it goes through the V2 send call with named
        // arguments.
        targetUsers.forEach { user ->
            ChatServiceFacade.sendCustomShareMessageV2(chatShareBean = chatShareBean, userId = user.id)
        }
    }

    /** 发送录音消息到群 */
    fun sendRecordingToGroups(chatRecordingBean: ChatRecordingBean, targetGroupIds: Array<String>) {
        // Group sends save nothing to FriendCache. An empty array sends nothing.
        targetGroupIds.forEach { groupId ->
            ChatServiceFacade.sendShareRecordingMessageToGroup(chatRecordingBean, groupId)
        }
    }

    /** 发送分享消息到群 */
    fun sendShareToGroups(chatShareBean: ChatShareBean, targetGroupIds: Array<String>) {
        targetGroupIds.forEach { groupId ->
            ChatServiceFacade.sendCustomShareMessageToGroup(chatShareBean = chatShareBean, groupId = groupId)
        }
    }

    /** 直接发送分享消息到群 */
    fun sendShareToGroupsDirect(chatShareBean: ChatShareBean, targetGroupIds: Array<String>) {
        targetGroupIds.forEach { groupId ->
            ChatServiceFacade.sendCustomShareMessageV2ToGroup(chatShareBean = chatShareBean, groupId = groupId)
        }
    }

    // ---- Send to specific app channels from custom menus ----

    /** 分享到 WhatsApp（录音） */
    fun shareToWhatsapp(activity: Activity?, shareParams: ShareParams) {
        if (activity == null) return
        // The recording id comes from the extra Bundle, so a null extra or a missing key leads to
        // the generic path.
        val recordId = shareParams.extra?.getString(ShareParams2.recordIdKey)
        if (recordId.isNullOrEmpty()) {
            shareGeneric(false, activity, ShareType.TYPE_WHATSAPP.typeId, shareParams)
        } else {
            shareRecording(activity, recordId, ShareType.TYPE_WHATSAPP.typeId, shareParams)
            ShareTracker.logSharePageRecording(recordId, ShareType.TYPE_WHATSAPP.name)
        }
        // This task is recorded whichever branch ran, with taskType 1 and id set to recordId,
        // which may be null.
        ShareTaskTracker.addTask(activity, ShareSubscriberTaskModel(taskType = 1, id = recordId, typeId = ShareType.TYPE_WHATSAPP.typeId))
    }

    /** 分享到 WhatsApp（图片） */
    fun shareToWhatsappDirect(activity: Activity?, shareParams: ShareParams) {
        if (activity == null) return
        // Same split as shareToWhatsapp, keyed on pictureIdKey. A missing id falls back to the
        // generic WhatsApp share.
        val pictureId = shareParams.extra?.getString(ShareParams2.pictureIdKey)
        if (pictureId.isNullOrEmpty()) {
            shareGeneric(false, activity, ShareType.TYPE_WHATSAPP.typeId, shareParams)
        } else {
            sharePicture(activity, pictureId, ShareType.TYPE_WHATSAPP.typeId, shareParams)
        }
        ShareTaskTracker.addTask(activity, ShareSubscriberTaskModel(taskType = 2, id = pictureId, typeId = ShareType.TYPE_WHATSAPP.typeId))
    }

    // ---- Share dialogs ----

    /** 动态中的录音作品分享菜单 */
    fun showTweetRecordingShare(
        fragmentManager: FragmentManager?,
        mTweetBean: TweetBean,
        currentPageName: String,
        logBbean: TweetTrendLogBean?
    ) {
        if (null == fragmentManager) return
        // If the tweet has no recoding, or the recoding has no recording, no dialog is shown.
        val recoding = mTweetBean.recoding ?: return
        val recording = recoding.recording ?: return
        val params = ShareHelper2.buildRecordingShareParams(recoding)
        // promotion is true only on the "tab_moments" page and is passed to the menu as isTopUser.
        val promotion = currentPageName == "tab_moments"

        val recordingId = params.extra?.getString(ShareParams2.recordIdKey)
        // Without a record id in the params' extra Bundle, no dialog is shown and no share info is
        // loaded.
        recordingId ?: return

        // Share info is requested before the dialog is built.
        ShareHelper2.loadShareInfo(recordingId)
        // media_type picks the flags. The five video types set isVideo, the four audio types set
        // isAudio, and any other type leaves both false. For example, "hook" gives isVideo true
        // and isAudio false.
        val isVideo = recording.media_type == "video_native" || recording.media_type == "hook"
            || recording.media_type == "video_collab_invite" || recording.media_type == "video_collab_join"
            || recording.media_type == "video_freestyle"
        val isAudio = recording.media_type == "audio"
            || recording.media_type == "audio_collab_invite" || recording.media_type == "audio_collab_join"
            || recording.media_type == "audio_freestyle"

        // isPrivate is the inverse of the tweet's isPublic. Copy link is always offered here.
        val shareChannels = ArrayList(ShareChannelHelper.buildShareChannels(
            isMedia = isVideo,
            isText = false,
            isPrivate = !mTweetBean.isPublic,
            showCopyLink = true,
            isAudio = isAudio
        ))
        val fragment = PlayDetailShareDialog.newInstance(
            isVipPromotion = false,
            isShowMore = true,
            currentPageName = currentPageName,
            shareList = shareChannels,
            shareParams = params,
            bean = logBbean
        )
        // The empty listener object uses only the interface's own member bodies.
        fragment.setListener(object : PlayDetailShareDialog.ShareActionListener {})
        // The second argument is true only when the tweet's author is the current user.
        fragment.setupTweetRecordingMenu(
            0,
            mTweetBean.userId == UserManager.getUserId(),
            tweet = mTweetBean,
            user = mTweetBean.user,
            isTopUser = promotion,
            isAuthorUser = true
        )
        // The class simple name is used as the fragment tag.
        fragment.showAllowingStateLoss(fragmentManager, PlayDetailShareDialog::class.java.simpleName)
    }

    /** 录音作品分享菜单 */
    fun showRecordingShare(
        fragmentManager: FragmentManager?,
        user: UserModel?,
        isSelf: Boolean,
        isPrivate: Boolean = false,
        currentPageName: String,
        isFeedTab: Boolean = true,
        shareType: Int,
        shareParams: ShareParams,
        recordingBean: RecordingBean?,
        logBean: TweetTrendLogBean?,
        shareListener: PlayDetailShareDialog.ShareActionListener? = null,
        isVipPromotion: Boolean = false
    ) {
        if (null == fragmentManager) return
        val promotion = currentPageName == "tab_moments"

        val recordingId = shareParams.extra?.getString(ShareParams2.recordIdKey)
        recordingId ?: return

        ShareHelper2.loadShareInfo(recordingId)
        // A null recordingBean makes every comparison false, so both isVideo and isAudio become
        // false.
        val isVideo = recordingBean?.media_type == "video_native" || recordingBean?.media_type == "hook"
            || recordingBean?.media_type == "video_collab_invite" || recordingBean?.media_type == "video_collab_join"
            || recordingBean?.media_type == "video_freestyle"
        val isAudio = recordingBean?.media_type == "audio"
            || recordingBean?.media_type == "audio_collab_invite" || recordingBean?.media_type == "audio_collab_join"
            || recordingBean?.media_type == "audio_freestyle"

        val shareChannels = ArrayList(ShareChannelHelper.buildShareChannels(
            isMedia = isVideo,
            isText = false,
            isPrivate = isPrivate,
            showCopyLink = true,
            isAudio = isAudio
        ))
        // isShowMore follows isFeedTab, and isVipPromotion is always passed as false.
        val fragment = PlayDetailShareDialog.newInstance(
            isVipPromotion = false,
            isShowMore = isFeedTab,
            currentPageName = currentPageName,
            shareList = shareChannels,
            shareParams = shareParams,
            bean = logBean
        )

        // A caller's listener replaces the empty default listener.
        if (shareListener != null) {
            fragment.setListener(shareListener)
        } else {
            fragment.setListener(object : PlayDetailShareDialog.ShareActionListener {})
        }

        fragment.setupRecordingMenu(shareType, isSelf, recordingBean, user, promotion, isAuthorUser = true)
        fragment.showAllowingStateLoss(fragmentManager, PlayDetailShareDialog::class.java.simpleName)
    }

    /** 图片作品分享菜单 */
    fun showPictureShare(
        fragmentManager: FragmentManager?,
        isSelf: Boolean,
        isPrivate: Boolean = false,
        currentPageName: String,
        enablePromotion: Boolean = true,
        shareParams: ShareParams,
        pictureInfo: PictureModel?,
        shareListener: PlayDetailShareDialog.ShareActionListener? = null
    ) {
        if (null == fragmentManager) return
        // Private pictures go through the friend filter and public ones through the video filter.
        // In both cases the current user's own picture (isSelf) sets the hide flag.
        var shareItems = if (isPrivate) {
            ShareHelper.filterShareItemsByFriend(
                hideFriend = isSelf,
                shareList = ShareHelper2.getShareChannels(),
                shareParams = shareParams
            )
        } else {
            ShareHelper.filterShareItemsForVideo(
                hideInApp = isSelf,
                shareList = ShareHelper2.getShareChannels(),
                shareParams = shareParams
            )
        }

        val fragment = PlayDetailShareDialog.newInstance(
            isVipPromotion = false,
            isShowMore = enablePromotion,
            currentPageName = currentPageName,
            shareList = shareItems,
            shareParams = shareParams
        )

        if (shareListener != null) {
            fragment.setListener(shareListener)
        } else {
            fragment.setListener(object : PlayDetailShareDialog.ShareActionListener {})
        }

        // The menu is set up with sourceType 1.
        fragment.setupPictureMenu(
            sourceType = 1,
            isCurrentUser = isSelf,
            picture = pictureInfo
        )
        fragment.showAllowingStateLoss(fragmentManager, PlayDetailShareDialog::class.java.simpleName)
    }

    /** 显示 sm 分享弹窗 */
    fun showSmShare(
        fragmentManager: FragmentManager,
        smId: String,
        tweetBean: TweetBean?,
        isFeedTab: Boolean,
        isVipPromotion: Boolean,
        logBean: TweetTrendLogBean?
    ) {
        // Shown with plain show rather than showAllowingStateLoss, so this must be called before
        // the host FragmentManager saves its state.
        PlayDetailShareDialog2.newInstance(smId, tweetBean, isFeedTab, isVipPromotion, logBean)
            .show(fragmentManager, "smShare")
    }

    // 人声挑战邀请分享弹窗
    fun showVocalChallengeInvite(context: Context?, inviteData: VocalChallengeInviteData?) {
        // A null context or null invite data does nothing.
        if (context == null || inviteData == null) return
        ProfileNavigator.showVocalChallengeInvite(context, inviteData)
    }

    // ── Tweet 详情页分享菜单 ────────────

    /**
     * 显示推文详情分享菜单
     */
    fun showTweetDetail(
        fragmentManager: FragmentManager?,
        mTweetBean: TweetBean,
        currentPageName: String,
        enableQuickPro: Boolean,
        logBBean: TweetTrendLogBean? = null,
        isVipPromotion: Boolean = false
    ) {
        // isShowPro needs an image tweet with more than one image. Two images give true, while
        // null images count as 0 and give false.
        val isShowPro = mTweetBean.tweetType == "image" &&
                (mTweetBean.images?.size ?: 0) > 1
        val isFeedTab = currentPageName == "tab_moments"

        // A null fragmentManager returns here, after the flags above have been computed.
        fragmentManager ?: return
        val shareParams = ShareParamsFactory.create(mTweetBean)
        // A video tweet, a video repost, or a repost whose recoding is video triggers the link
        // load. A null tweetId is passed as "".
        val isShowRecording = mTweetBean.tweetType == "video" ||
                mTweetBean.repost?.tweetType == "video" ||
                mTweetBean.repost?.recoding?.isVideo == true

        if (isShowRecording) {
            ShareParamsFactory.loadLink(mTweetBean.tweetId ?: "", mTweetBean.tweetType, mTweetBean.user?.stageName)
        }

        // Chat is offered when either the tweet or its repost is a "record" tweet.
        val isShowChat = mTweetBean.repost?.tweetType == "record" ||
                mTweetBean.tweetType == "record"
        // The arguments are positional: recording, text, private, chat, audio, then pro.
        // Reordering them changes which channels appear.
        var shareChannels = ArrayList(ShareHelper.buildShareChannels(
            isShowRecording,
            mTweetBean.tweetType == "text" || mTweetBean.repost?.tweetType == "text",
            !mTweetBean.isPublic, isShowChat,
            mTweetBean.recoding?.isAudio == true || mTweetBean.repost?.recoding?.isAudio == true,
            isShowPro))

        val fragment = PlayDetailShareDialog.newInstance(
            isVipPromotion = false,
            isShowMore = enableQuickPro,
            currentPageName = currentPageName,
            shareList = shareChannels,
            shareParams = shareParams,
            bean = logBBean
        )

        // The tweet menu uses type 3, and its isAuthorUser argument receives isVipPromotion.
        fragment.setupTweetMenu(
            3,
            mTweetBean.userId == UserManager.getUserId(),
            tweet = mTweetBean,
            user = mTweetBean.user,
            isTopUser = isFeedTab,
            isAuthorUser = isVipPromotion
        )
        fragment.showAllowingStateLoss(fragmentManager, "detail")
    }

    /** 显示声鉴赏分享菜单 */
    fun showVocalShare(
        fragmentManager: FragmentManager?,
        mTweetBean: TweetBean,
        currentPageName: String,
        isFeed: Boolean
    ) {
        fragmentManager ?: return
        val shareParams = ShareParamsFactory.create(mTweetBean)
        // Channels are the sorted full list and are not filtered by any tweet property.
        val shareChannels = ArrayList(ShareHelper.getShareChannelsSorted())

        val fragment = PlayDetailShareDialog.newInstance(
            isVipPromotion = false,
            isShowMore = isFeed,
            currentPageName = currentPageName,
            shareList = shareChannels,
            shareParams = shareParams
        )
        // The menu offers only delete, with type 4, and the channels are laid out as a grid.
        fragment.setupDeleteOnly(4, mTweetBean)
        fragment.isGrid(true)
        fragment.showAllowingStateLoss(fragmentManager, "vocal")
    }

    /** 显示更多菜单 */
    fun showMoreMenu(
        fragmentManager: FragmentManager?,
        mTweetBean: TweetBean,
        currentPageName: String,
        isFeed: Boolean
    ) {
        fragmentManager ?: return
        val shareParams = ShareParamsFactory.create(mTweetBean)
        val fragment = PlayDetailMoreFragment.newInstance(
            isVipPromotion = false,
            currentPageName = currentPageName,
            params = shareParams
        )
        // The owner menu gets type 4. The second argument is true only when the tweet's author is
        // the current user.
        fragment.buildOwnerMenu(4, mTweetBean.userId == UserManager.getUserId(), mTweetBean, mTweetBean.user)
        fragment.showAllowingStateLoss(fragmentManager, "vocal")
    }

    // ---- showShareSheet — 根据渠道列表弹出底部分享面板 ----

    fun showShareSheet(shareParams: ShareParams, shareList: List<ShareItemModel>, listener: ShareItemListener? = null) {
        showShareSheetFull(shareParams, shareList, listener, cancelable = true, extras = null)
    }

    fun showShareSheetFull(
        shareParams: ShareParams, shareList: List<ShareItemModel>,
        listener: ShareItemListener?, cancelable: Boolean, extras: Map<String, Any>?
    ) {
        // With no top activity, the dialog is built on the CommonUtils context.
        val activity: Context = StateManager.getInstance().topActivity ?: CommonUtils.getContext()
        val shareDialog = ShareDialog(false, activity, shareList, shareParams, extras)
        shareDialog.setCompactMode(false)
        // Only the full sheet lets the caller control dismissal on an outside touch.
        shareDialog.setCancelableOnTouchOutside(cancelable)
        if (null != listener) {
            shareDialog.setItemListener(listener)
        }
        shareDialog.show()
    }

    fun showCompactShareSheet(shareParams: ShareParams, shareList: List<ShareItemModel>, listener: ShareItemListener?) {
        val activity: Context = StateManager.getInstance().topActivity ?: CommonUtils.getContext()
        // The compact sheet passes no extras and never sets cancel-on-outside-touch.
        val shareDialog = ShareDialog(true, activity, shareList, shareParams)
        shareDialog.setCompactMode(false)
        if (null != listener) {
            shareDialog.setItemListener(listener)
        }
        shareDialog.show()
    }

    /** 分享直播间 */
    fun shareLiveRoom(shareParams: Map<String, Any>, extras: Map<String, Any>?) {
        // Each value is read with a safe cast, so a missing key or a non-String value becomes
        // null. For example, a roomId stored as an Int is passed on as null.
        val roomName = shareParams["roomName"] as? String
        val roomId = shareParams["roomId"] as? String
        val roomIndex = shareParams["roomIndex"] as? String
        val coverImage = shareParams["coverImage"] as? String
        val shareDesc = shareParams["shareDesc"] as? String
        val ownerUid = shareParams["ownerUid"] as? String
        val ownerAvatar = shareParams["ownerAvatar"] as? String
        val ownerName = shareParams["ownerName"] as? String

        val shareParamsObj = ShareHelper2.buildKtvRoomShareParams(
            roomName, roomId, roomIndex, coverImage, shareDesc, ownerUid, ownerAvatar, ownerName
        )
        // Channels are filtered by chat availability for these params, and the caller's extras
        // reach the dialog.
        val shareList = ShareHelper.filterByChatAvailability(
            ShareHelper.getShareChannels(), shareParamsObj
        )
        showShareSheetFull(shareParamsObj, shareList, null, cancelable = true, extras = extras)
    }

    /**
     * 分享直播
     */
    fun shareLive(liveData: LiveModel?) {
        // A null live model shows nothing.
        liveData ?: return
        val params = ShareHelper2.buildLiveShareParams(liveData)
        val items = ShareHelper.filterByChatAvailability(
            ShareHelper.getShareChannels(), params
        )
        showShareSheet(params, items)
    }

    /**
     * 直播内分享到单个应用（WhatsApp / Facebook）
     *
     * @return true 表示未分享（未安装或渠道不支持）；false 表示已发起分享
     */
    fun shareLiveToApp(activity: Activity, channel: Int, liveModel: LiveModel): Boolean {
        // The return value is true when nothing was shared and false when a share started. The
        // params are built even for channels that end up unsupported.
        val params = ShareHelper2.buildLiveShareParams(liveModel)
        return when (channel) {
            ShareType.TYPE_WHATSAPP.typeId -> {
                // Only WhatsApp is checked for installation. If it is missing, a failure toast is
                // shown and true is returned without sharing.
                if (!ScreenUtils2.isAppInstalled(
                        ResourceUtils.getString(R.string.share_type_whatsapp)
                    )
                ) {
                    ResourceUtils.showToast(
                        ResourceUtils.getString(
                            R.string.share_fail,
                            ResourceUtils.getString(R.string.whatsapp)
                        )
                    )
                    return true
                }
                shareGeneric(false, activity, ShareType.TYPE_WHATSAPP.typeId, params)
                false
            }
            ShareType.TYPE_FACEBOOK.typeId -> {
                // Facebook is shared with no installation check.
                shareGeneric(false, activity, ShareType.TYPE_FACEBOOK.typeId, params)
                false
            }
            else -> true
        }
    }

    /**
     * 指定标题与链接，弹出分享面板；链接为空时不处理。
     */
    fun shareLink(title: String?, link: String?) {
        // A null link returns here, but an empty string still opens the sheet.
        link ?: return
        val shareParamsObj = ShareHelper2.createShareParams(title, link)
        val shareList = ShareHelper.filterNonInstagramInApp(
            ShareHelper.getShareChannels(), shareParamsObj
        )
        showShareSheet(shareParamsObj, shareList, object : ShareItemListener {
            override fun onSheetDismissed(isSharing: Boolean) {}

            override fun onShareItemSelected(item: ShareItemModel?) {
                // The selected item may be null, in which case a null tag is logged.
                ShareTracker.logRankShare(item?.getShareTag())
            }
        })
    }

    /**
     * 分享家族
     *
     * @param includeChannels 仅保留的渠道类型列表
     */
    fun shareFamily(familyBean: FamilyInfoBean?, includeChannels: List<Int>?) {
        val shareParamsObj = ShareHelper2.buildFamilyShareParams(familyBean)
        var shareList: List<ShareItemModel> = ShareHelper.filterNonInstagramChannels(
            ShareHelper.getShareChannels()
        )
        // When includeChannels is given, only channels whose typeId is in it stay. An empty list
        // leaves no channels, which then go to showShareSheet.
        if (includeChannels != null) {
            shareList = shareList.filter { it.typeId in includeChannels }
        }
        // With exactly one channel left, the share goes straight to it with no sheet. If there is
        // no top activity at that moment, shareGeneric returns and nothing is shared.
        if (shareList.size == 1) {
            shareGeneric(false, StateManager.getInstance().topActivity, shareList[0].typeId, shareParamsObj)
        } else {
            showShareSheet(shareParamsObj, shareList)
        }
    }
}
