/*
 * Assembles ShareParams for each kind of shareable item and keeps the share metadata that fills
 * their blank fields. The item kinds are server recordings, player items, local recordings, web
 * events, invites, KTV rooms, live streams and families. loadShareInfo reads a record's
 * ShareInfoModel from RxCache under a record-keyed name and calls requestShareInfo only when the
 * read completes without a value. requestShareInfo fetches the model from the network and writes
 * it back under the same key. Either path leaves the model, stamped with its recordId, in
 * currentShareInfo, which fillShareParams uses only when the recordId matches. A record's info
 * must therefore be loaded before fillShareParams runs for it, or the default shareInfo is used
 * instead.
 */
package com.lorrenia.quasato.share

import android.os.Bundle
import android.text.TextUtils
import androidx.core.util.Pair
import com.lorrenia.config.AppConfig
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.rx.BaseObserver
import com.lorrenia.framework.utils.rx.CacheStore
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.ext.subscribeIgnoringErrors
import com.lorrenia.quasato.R
import com.lorrenia.quasato.Recording
import com.lorrenia.quasato.bean.WebActivityBean
import com.lorrenia.quasato.chatinterfacelib.ChatServiceFacade
import com.lorrenia.quasato.chatinterfacelib.bean.ChatRecordingBean
import com.lorrenia.quasato.chatinterfacelib.bean.ChatShareBean
import com.lorrenia.quasato.familyinterface.bean.FamilyInfoBean
import com.lorrenia.quasato.general.bean.Recordings
import com.lorrenia.quasato.live.model.LiveModel
import com.lorrenia.quasato.player.playlist.MediaItem
import com.lorrenia.quasato.share.model.FriendModel
import com.lorrenia.quasato.share.model.ShareDataModel
import com.lorrenia.quasato.share.model.ShareInfoModel
import com.lorrenia.quasato.share.model.ShareParams
import com.lorrenia.quasato.share.ui.ShareItemModel
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.model.UserModel
import io.reactivex.Observable

object ShareHelper2 {

    /**
     * Stays null until loadShareData's onData runs; getShareData starts that load whenever it
     * finds null.
     */
    private var shareData: ShareDataModel? = null
    /**
     * Fallback info used whenever no record-specific info applies; resetShareState replaces it.
     */
    private var shareInfo = ShareHelper.getDefaultShareInfo()
    /**
     * Info from the last load or request, tagged with its recordId so resolveShareInfo can tell
     * which record it belongs to.
     */
    private var currentShareInfo = shareInfo
    /**
     * Built once when the object is first used and rebuilt only by resetShareChannels or
     * resetShareState.
     */
    private var shareChannels: List<ShareItemModel> = ShareHelper.buildShareChannels()

    /**
     * Only onData changes state; on network or server errors shareData keeps its old value, so a
     * null result lets the next getShareData call try again.
     */
    fun loadShareData() {
        ShareHelper.getShareData().subscribe(object : ApiSubscriber<ShareDataModel>() {
            override fun onNetworkError() {
            }

            override fun onData(shareDataModel: ShareDataModel) {
                shareData = shareDataModel
            }

            override fun onFinish() {

            }

            override fun showError(code: Int, message: String?) {

            }
        })
    }

    /**
     * Reads the cache first; isLoaded is captured by the observer so that onComplete can tell
     * whether onSuccess delivered a cached value.
     */
    fun loadShareInfo(recordId: String) {
        var isLoaded = false
        // The key is the shared prefix plus the record id, the same key that requestShareInfo
        // writes to.
        RxCache.readCacheSafe<ShareInfoModel>(ShareParams2.cacheShareInfoPrefix + recordId,
                ShareInfoModel::class.java).subscribe(object : BaseObserver<ShareInfoModel>() {
            override fun onSuccess(shareInfoModel: ShareInfoModel) {
                // Stamping the id makes resolveShareInfo treat this model as belonging to
                // recordId.
                shareInfoModel.recordId = recordId
                currentShareInfo = shareInfoModel
                isLoaded = true
            }

            override fun onError(e: Throwable) {

            }

            // A completion with no cached value falls through to the network request.
            override fun onComplete() {
                if (!isLoaded) {
                    requestShareInfo(recordId)
                }
            }
        })
    }

    /**
     * Unlike loadShareInfo, this always hits the network; a successful result also refreshes the
     * cache for later loadShareInfo calls.
     */
    fun requestShareInfo(recordId: String) {
        ShareHelper.getShareContent(recordId).subscribe(object : ApiSubscriber<ShareInfoModel>() {
            override fun onNetworkError() {
                // Network failures go through the same path as server errors, so both reset
                // currentShareInfo.
                showError(-1, "network error")
            }

            override fun onData(shareInfoModel: ShareInfoModel) {
                shareInfoModel.recordId = recordId
                currentShareInfo = shareInfoModel
                // The save runs in the background and its errors are dropped, so a failed write
                // only means the next loadShareInfo goes to the network again.
                CacheStore.getInstance().saveAsync(ShareParams2.cacheShareInfoPrefix + recordId, shareInfoModel).subscribeIgnoringErrors()
            }

            override fun showError(code: Int, message: String) {
                // After a failure the next fillShareParams uses the default info rather than an
                // earlier record's model.
                currentShareInfo = shareInfo
            }

            override fun onFinish() {

            }
        })
    }

    /**
     * Builds params for a server recording. Video recordings share the MP4 URL and others share
     * the audio media URL. The extra Bundle carries record, song and user details plus a
     * ChatRecordingBean for in-app chat sharing, with isLocal false.
     */
    fun buildRecordingShareParams(entity: Recordings): ShareParams {
        val shareParams = ShareParams()

        if (entity.isVideo) {
            shareParams.videoUrl = entity.recording?.shareMP4
        } else {
            shareParams.audioUrl = entity.recording?.media_url
        }

        shareParams.avatarUrl = entity.user?.avatar

        val extra = Bundle()
        extra.putString(ShareParams2.recordIdKey, entity.recording?.id)
        extra.putString(ShareParams2.songIdKey, entity.song?.id)
        extra.putString(ShareParams2.songNameKey, entity.songName)
        extra.putBoolean(ShareParams2.isLocalKey, false)
        extra.putString(ShareParams2.stageNameKey, entity.user.stageName)
        extra.putString(ShareParams2.sidKey, entity.user.sid.toString())
        extra.putInt(ShareParams2.durationKey, entity.recording.duration)

        //聊天分享内容
        val chatBean = ChatRecordingBean().apply {
            userId = entity.userId
            avatar = entity.user?.avatar
            stageName = entity.user?.stageName
            isVerified = entity.user?.isBlueVerify == true
            verifiedInfoModel = entity.user?.verifiedInfo
            coverUrl = entity.recording.cover_image
            songName = entity.songName
            shareDesc = entity.recording.getRecordingDesc()
            recordingId = entity.recording.id
            // Collab invites are sent as type 2; all other recordings are sent as type 1.
            recordingType = if (entity.recording.isCollabInvite()) 2 else 1
        }
        extra.putParcelable(ShareParams2.recordingBeanKey, chatBean)

        shareParams.extra = extra
        // The check looks only at what the no-argument ShareParams constructor set; if either
        // field is empty, both are replaced together with the song cover and the recording's web
        // URL.
        if (TextUtils.isEmpty(shareParams.imageUrl) || TextUtils.isEmpty(shareParams.link)) {
            shareParams.imageUrl = entity.song.cover_image
            shareParams.link = entity.recording.web_url
        }
        // coverUrl holds the recording's cover, while imageUrl above holds the song's cover.
        shareParams.coverUrl = entity.recording.cover_image
        return shareParams
    }

    /**
     * Same layout as buildRecordingShareParams, but every nested field is read null-safely from
     * the MediaItem, so missing recording data yields null fields or a duration of 0.
     */
    fun buildPlayerShareParams(entity: MediaItem): ShareParams {
        val shareParams = ShareParams()

        if (entity.isVideo()) {
            shareParams.videoUrl = entity.getRecordings()?.recording?.shareMP4
        } else {
            shareParams.audioUrl = entity.getRecordings()?.recording?.media_url
        }

        shareParams.avatarUrl = entity.getRecordings()?.user?.avatar

        val extra = Bundle()
        extra.putString(ShareParams2.recordIdKey, entity.getRecordingId())
        extra.putString(ShareParams2.songIdKey, entity.getSongId())
        extra.putString(ShareParams2.songNameKey, entity.getSongName())
        extra.putBoolean(ShareParams2.isLocalKey, false)
        extra.putString(ShareParams2.stageNameKey, entity.getRecordings()?.user?.stageName)
        // With a null user or sid, Kotlin's nullable toString() stores the text "null" instead of
        // omitting the key.
        extra.putString(ShareParams2.sidKey, entity.getRecordings()?.user?.sid.toString())
        extra.putInt(ShareParams2.durationKey, entity.getRecordings()?.recording?.duration ?: 0)

        //聊天分享内容
        val chatBean = ChatRecordingBean().apply {
            userId = entity.getUserId()
            avatar = entity.getAvatar()
            stageName = entity.getStageName()
            isVerified = entity.getRecordings()?.user?.isBlueVerify == true
            verifiedInfoModel = entity.getRecordings()?.user?.verifiedInfo
            coverUrl = entity.getCoverUrl()
            songName = entity.getSongName()
            shareDesc = entity.getDescription()
            recordingId = entity.getRecordingId()
            // Only an explicit true from isCollabInvite gives type 2, so a missing recording
            // counts as type 1.
            recordingType = if (entity.getRecording()?.isCollabInvite() == true) 2 else 1
        }
        extra.putParcelable(ShareParams2.recordingBeanKey, chatBean)

        shareParams.extra = extra
        if (TextUtils.isEmpty(shareParams.imageUrl) || TextUtils.isEmpty(shareParams.link)) {
            shareParams.imageUrl = entity.getSongCoverUrl()
            shareParams.link = entity.getRecording()?.web_url
        }
        shareParams.coverUrl = entity.getCoverUrl()
        return shareParams
    }

    /**
     * Builds params for a recording on this device, with isLocal true. A video shares a local
     * movie path built from the song name and recording id, and user fields come from the
     * signed-in user rather than the recording. No chat bean is added.
     */
    fun buildCurrentRecordShareParams(recordings: Recording): ShareParams {
        val shareParams = ShareParams()

        if (recordings.isVideo()) {
            shareParams.videoUrl = ShareFileUtils.getMovieVideoPath(recordings.getSongName(), recordings.getRecordingId())
        } else {
            shareParams.audioUrl = recordings.getMediaUrl()
        }

        shareParams.avatarUrl = UserManager.getCurrentUser()?.avatar

        val extra = Bundle()
        extra.putString(ShareParams2.recordIdKey, recordings.getRecordingId())
        extra.putString(ShareParams2.songIdKey, recordings.getSongId())
        extra.putString(ShareParams2.songNameKey, recordings.getSongName())
        extra.putBoolean(ShareParams2.isLocalKey, true)
        extra.putString(ShareParams2.stageNameKey, UserManager.getStageName())
        extra.putString(ShareParams2.sidKey, UserManager.getCurrentUser()?.sid.toString())
        extra.putInt(ShareParams2.durationKey, recordings.getDuration().toInt())
        shareParams.extra = extra
        if (TextUtils.isEmpty(shareParams.imageUrl) || TextUtils.isEmpty(shareParams.link)) {
            shareParams.imageUrl = recordings.getImageUrl()
            shareParams.link = recordings.getWebUrl()
        }
        shareParams.coverUrl = recordings.getCoverUrl()
        return shareParams
    }

    /**
     * Copies the event's share fields directly and sets no extra, so no chat bean travels with web
     * shares.
     */
    fun buildWebShareParams(event: WebActivityBean): ShareParams {
        val shareParams = ShareParams()
        shareParams.title = event.sharedTitle
        shareParams.imageUrl = event.sharedCover
        shareParams.link = event.sharedUrl
        shareParams.content = event.sharedDesc
        shareParams.hashTag = event.slogan
        return shareParams
    }

    /**
     * The title is the invite text formatted with the current stage name, and the link is the app
     * download URL from AppConfig.
     */
    fun buildInviteShareParams(): ShareParams {
        val shareParams = ShareParams()
        val content = ResourceUtils.getString(R.string.share_invite_friend_description, UserManager.getStageName())
        shareParams.title = content
        shareParams.link = AppConfig.appConfigData.downloadUrl
        return shareParams
    }

    fun buildKtvRoomShareParams(
        uid: String?,
        roomId: String?,
        roomName: String?,
        coverUrl: String?,
        slogan: String?,
        userId: String?,
        avatar: String?,
        stageName: String?
    ): ShareParams {
        // The positional arguments are title, link, image, an empty fourth value, content, hashtag
        // and null. The link uses the current user's id from UserManager rather than the userId
        // parameter. For example, room "r1" gives base + "/room-share?room_id=r1&user_id=" +
        // current id + "&app=" + app name, with the values not URL-encoded.
        val shareParams = ShareParams(
            ResourceUtils.getString(R.string.ktv_share_ktv_room_title),
            AppConfig.getWebBaseUrl() + "/room-share?room_id=" + roomId + "&user_id=" + UserManager.getUserId() + "&app=" + ResourceUtils.getString(R.string.share_link_app_name),
            coverUrl,
            "",
            ResourceUtils.getString(R.string.ktv_share_ktv_room_content),
            "#party #${ResourceUtils.getString(R.string.app_name)} #SingingParty #rooms #Sing #listen #chats",
            null
        )
        val extra = Bundle()
        // The chat bean carries the room's in-app party_room deep link, the localized join label
        // and the "ktv" type tag.
        val bean = ChatShareBean(
            userId,
            avatar,
            stageName,
            false,
            null,
            roomId,
            uid,
            slogan,
            coverUrl,
            true,
            ResourceUtils.getString(R.string.join),
            "imy://party_room?roomId=$roomId",
            "ktv"
        )
        extra.putParcelable(ShareParams2.shareBeanKey, bean)
        shareParams.extra = extra
        return shareParams
    }

    fun buildLiveShareParams(liveModel: LiveModel): ShareParams {
        val shareContent = ResourceUtils.getString(R.string.live_pushcontent, liveModel.creator.stageName)
        // An empty or null live_photo makes the creator's avatar the cover for both the link
        // preview and the chat bean.
        val cover = if (TextUtils.isEmpty(liveModel.live_photo)) liveModel.creator.avatar else liveModel.live_photo
        // Besides creator and live ids, the link carries the platform and the app's version name
        // and code.
        val shareParams = ShareParams(
            shareContent,
            "${AppConfig.getWebBaseUrl()}/live/share?uid=${liveModel.creator.userID}&liveid=${liveModel.live_id}&app=${ResourceUtils.getString(R.string.share_link_app_name)}&os=android&versionname=${ScreenUtils2.getVersionName()}&versioncode=${ScreenUtils2.getVersionCode()}",
            cover,
            "",
            "",
            "#${ResourceUtils.getString(R.string.app_name)} #LiveMusic #rooms #Sing #listen #chats",
            null
        )
        val extra = Bundle()
        // The room's index is passed as a string, and the bean links to the in-app playlive deep
        // link with the "live" type tag.
        val bean = ChatShareBean(
            liveModel.creator.userID,
            liveModel.creator.avatar,
            liveModel.creator.stageName,
            false,
            null,
            "${liveModel.index}",
            shareContent,
            liveModel.name,
            cover,
            true,
            ResourceUtils.getString(R.string.join),
            "imy://playlive?liveId=${liveModel.live_id}&uid=${liveModel.creator.userID}",
            "live"
        )
        extra.putParcelable(ShareParams2.shareBeanKey, bean)
        shareParams.extra = extra
        return shareParams
    }

    /**
     * A null familyInfoBean is accepted. Link and cover then become null and the family name in
     * the text becomes "", while the title and hashtag stay null for fillShareParams or the caller
     * to supply.
     */
    fun buildFamilyShareParams(familyInfoBean: FamilyInfoBean?): ShareParams {
        val user = UserManager.getCurrentUser()
        val cover = familyInfoBean?.getCoverUrl()
        val content = ResourceUtils.getString(R.string.share_family_desc, user?.stageName, familyInfoBean?.getName() ?: "")
        val shareParams = ShareParams(
            null,
            familyInfoBean?.getShareLink(),
            cover,
            null,
            content,
            null,
            null
        )
        // The chat extra is attached only when chat sharing is available; otherwise extra keeps
        // whatever the constructor gave it.
        if (ChatServiceFacade.canShareToChat()) {
            shareParams.extra = buildFamilyChatExtra(familyInfoBean, user, content)
        }


        return shareParams
    }

    /**
     * The chat bean has no avatar or stage name, reuses the family's web share link as its target
     * and is tagged "none".
     */
    private fun buildFamilyChatExtra(familyInfoBean: FamilyInfoBean?, user: UserModel?, content: String): Bundle {
        return Bundle().apply {
            val bean = ChatShareBean(
                user?.userID,
                null,
                null,
                false,
                null,
                familyInfoBean?.getId(),
                null,
                content,
                familyInfoBean?.getCoverUrl(),
                true,
                ResourceUtils.getString(R.string.join),
                familyInfoBean?.getShareLink(),
                "none"
            )
            putParcelable(ShareParams2.shareBeanKey, bean)
        }
    }


    /**
     * Maps the given fields onto the positional constructor, with imgUrl as the image, an empty
     * fourth value and null for the last.
     */
    fun createShareParams(title: String?, link: String?, img: Long?, imgUrl: String?, content: String?, hashTag: String?): ShareParams {
        return ShareParams(title, link, imgUrl, "", content, hashTag, null)

    }

    /**
     * Only title and link are set; the other text fields are empty strings, so fillShareParams
     * would fill them.
     */
    fun createShareParams(title: String?, link: String?): ShareParams {
        return ShareParams(title, link, "", "", "", "", null)
    }

    /**
     * Returns whatever shareData holds right after starting the load; because only onData assigns
     * it, a caller may still get null.
     */
    fun getShareData(): ShareDataModel? {
        if (shareData == null) {
            loadShareData()
        }
        return shareData
    }

    fun getShareChannels(): List<ShareItemModel> {
        return shareChannels
    }

    fun resetShareChannels() {
        shareChannels = ShareHelper.buildShareChannels()
    }

    /**
     * Exposed as a static method to Java callers. It rebuilds the channels and the default info
     * but leaves shareData and currentShareInfo unchanged.
     */
    @JvmStatic
    fun resetShareState() {
        shareChannels = ShareHelper.buildShareChannels()
        shareInfo = ShareHelper.getDefaultShareInfo()
    }

    fun loadFriends(): Observable<Pair<List<FriendModel>, List<FriendModel>>> {
        return ShareHelper.loadFriendPair()
    }

    // Falls back to the default share info when the loaded one belongs to another record
    private fun resolveShareInfo(id: String?): ShareInfoModel {
        // Any mismatch, including a null id, switches to the default. Example: after
        // loadShareInfo("a"), a call for "b" sets currentShareInfo to the default, so a later call
        // for "a" also gets the default until its info is loaded again.
        if (currentShareInfo.recordId != id) {
            currentShareInfo = shareInfo
        }
        return currentShareInfo
    }

    /**
     * Fills only the fields that are null or empty, so values set by the build methods or the
     * caller are never overwritten. All fields come from the same resolved model.
     */
    fun fillShareParams(recordId: String, shareParams: ShareParams) {
        val resolveShareInfo = resolveShareInfo(recordId)
        if (shareParams.title.isNullOrEmpty()) {
            shareParams.title = resolveShareInfo.shareTitle
        }
        if (shareParams.link.isNullOrEmpty()) {
            shareParams.link = resolveShareInfo.shareLink
        }
        if (shareParams.content.isNullOrEmpty()) {
            shareParams.content = resolveShareInfo.shareDescription
        }
        if (shareParams.imageUrl.isNullOrEmpty()) {
            shareParams.imageUrl = resolveShareInfo.shareImageUrl
        }
        if (shareParams.hashTag.isNullOrEmpty()) {
            shareParams.hashTag = resolveShareInfo.hashTag
        }
    }
}
