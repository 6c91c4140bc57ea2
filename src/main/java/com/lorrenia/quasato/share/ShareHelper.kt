/*
 * Collects the app's sharing logic in one singleton. Rx wrappers around the shared HTTP client
 * fetch share contents and friend lists and send share reports and invites, while locally built
 * defaults stand in for server content. Channel lists are built from per-channel share counts held
 * by the store that common() returns: they are sorted, saved back and turned into ShareItemModel
 * entries, which the filter methods then trim for each screen and may reorder or cap.
 * submitShareType(tag) raises those counts and then calls ShareHelper2.resetShareChannels. shareTo
 * takes the picked channel, adds its tag to the link, may swap the link for a short one on the
 * app's own domains, and hands the final link to a callback chosen for that channel.
 */
package com.lorrenia.quasato.share

import android.app.Activity
import android.net.Uri
import android.text.TextUtils
import androidx.core.util.Pair
import com.lorrenia.config.AppConfig
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.utils.FileUtils
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.bean.RequestBean.RecordingInviteBean
import com.lorrenia.quasato.bean.WebActivityBean
import com.lorrenia.quasato.chatinterfacelib.ChatServiceFacade
import com.lorrenia.quasato.share.content.ShareInfo
import com.lorrenia.quasato.share.model.FriendModel
import com.lorrenia.quasato.share.model.ShareCountModel
import com.lorrenia.quasato.share.model.ShareDataModel
import com.lorrenia.quasato.share.model.ShareInfoModel
import com.lorrenia.quasato.share.model.ShareLongLink
import com.lorrenia.quasato.share.model.ShareParams
import com.lorrenia.quasato.share.model.ShareRecordingResultModel
import com.lorrenia.quasato.share.model.ShareType
import com.lorrenia.quasato.share.model.TweetShareInfoModel
import com.lorrenia.quasato.share.ui.ShareItemModel
import com.lorrenia.quasato.user.UserManager
import io.reactivex.Observable
import java.io.File
import java.util.Collections

/**
 * Keeps no per-call state besides three private strings; every method reaches its services through
 * QuasaToApplication's application component at call time.
 */
object ShareHelper {

        /**
         * Default tag string that the three getDefault* builders pass to appendHashtags, which
         * adds one more tag and strips the spaces inside each tag.
         */
        private var hashtags = "#music #Cover #BestSong #Collab #Duet #Singing #Song #instadaily"

        /**
         * Matched as a substring in shareWithShortLink. A tagged link that contains this or
         * mobileDomain goes to the short-link endpoint; any other link goes to the callback as it
         * is.
         */
        private var primaryDomain = "links.example"

        private var mobileDomain = "m.links.example"

        /**
         * Returns the report as an Observable of ShareRecordingResultModel with the schedulers
         * from RxCache.applyNetworkSchedulers. reportShareChannel2 reports through a callback
         * instead.
         */
        fun reportShareChannel(shareChanel: String?, shareInfoId: Int): Observable<ShareRecordingResultModel> {
            return QuasaToApplication.getApplicationComponent().httpClient.api()
                .reportShareChannel(shareChanel, shareInfoId).compose(RxCache.applyNetworkSchedulers())
        }

        /**
         * A null channel is still passed to reportTweetShare as null; only the
         * ShareDetailEventCallback gets an empty string in its place.
         */
        fun reportShareChannel2(shareChanel: String?, shareInfoId: Int, shareType: String?) {
            val callback = ShareDetailEventCallback(shareChanel ?: "")
            QuasaToApplication.getApplicationComponent().httpClient.reportTweetShare(shareChanel, shareInfoId, shareType, callback)
        }

        /**
         * Reduces the numeric channel id to one flag for reportShare: true only for the WhatsApp
         * type id, false for every other channel. A null shareId is passed on as null, and the
         * callback gets an empty string instead.
         */
        fun submitShareType(shareId: String?, type: Int) {
            val isWhatsApp = type == ShareType.TYPE_WHATSAPP.getTypeId()
            val callback = ShareImageResultCallback(shareId ?: "")
            QuasaToApplication.getApplicationComponent().httpClient.reportShare(shareId, isWhatsApp, callback)
        }

        /**
         * recordId is passed unchanged to getShareContentRx. getDefaultShareInfo builds the same
         * model type from local resources.
         */
        fun getShareContent(recordId: String): Observable<ShareInfoModel> {
            val service = QuasaToApplication.getApplicationComponent().httpClient.api()
            return service.getShareContentRx(recordId).compose(RxCache.applyNetworkSchedulers())
        }

        fun getPicShareContent2(imageId: String): Observable<ShareInfo> {
            return QuasaToApplication.getApplicationComponent().httpClient.api()
                .getPicShareContent(imageId).compose(RxCache.applyNetworkSchedulers())
        }

        /**
         * type is passed through unchanged and may be null.
         */
        fun getTweetShareContent2(tweetId: String, type: String?): Observable<TweetShareInfoModel> {
            return QuasaToApplication.getApplicationComponent().httpClient.api()
                .getTweetShareContent(tweetId, type).compose(RxCache.applyNetworkSchedulers())
        }

        /**
         * applyNetworkSchedulers comes first, so the cache transformer wraps the already scheduled
         * request. The transformer receives the key ShareParams2.cacheShareDataKey and the
         * ShareDataModel class.
         */
        fun getShareData(): Observable<ShareDataModel> {
            val service = QuasaToApplication.getApplicationComponent().httpClient.api()
            return service.getShareData().compose(RxCache.applyNetworkSchedulers())
                .compose(RxCache.cacheThenNetworkTransformer(ShareParams2.cacheShareDataKey, ShareDataModel::class.java))
        }

        fun getShareContentByActivityId2(activityId: String): Observable<WebActivityBean> {
            return QuasaToApplication.getApplicationComponent().httpClient.api()
                .getShareContentByActivityId(activityId).compose(RxCache.applyNetworkSchedulers())
        }

        /**
         * Fetches every friend, and partitionFriends splits the list in the map step. That step
         * sits ahead of applyNetworkSchedulers in the chain.
         */
        fun loadFriendPair(): Observable<Pair<List<FriendModel>, List<FriendModel>>> {
            val httpClient = QuasaToApplication.getApplicationComponent().httpClient
            return httpClient.fetchAllFriends().map { partitionFriends(it) }.compose(RxCache.applyNetworkSchedulers())
        }

        /**
         * toMutableList makes a new list, so callers can edit the result without changing the list
         * FriendCache returned.
         */
        fun getFriendList(): MutableList<FriendModel> {
            return FriendCache.loadFriends().toMutableList()
        }

        /**
         * Builds the RecordingInviteBean itself from recordId and targets with the fixed values 0
         * and false, and adds applyNetworkSchedulers.
         */
        fun sendRecordInvite(recordId: String, type: String, targets: List<String>): Observable<EmptyResponse> {
            return QuasaToApplication.getApplicationComponent().httpClient.inviteToRecording(RecordingInviteBean(recordId, 0, targets, false))
                .compose(RxCache.applyNetworkSchedulers())
        }

        /**
         * Sends a bean the caller built. Unlike sendRecordInvite it adds no scheduler transformer,
         * so the caller picks the threads.
         */
        fun sendRecordingInvite(inviteBean: RecordingInviteBean): Observable<EmptyResponse> {
            return QuasaToApplication.getApplicationComponent().httpClient.inviteToRecording(inviteBean)
        }

        /**
         * targets go to shareVipFriends as given; an empty array is not checked here.
         */
        fun sendInviteToUsers(targets: Array<String>): Observable<EmptyResponse> {
            return QuasaToApplication.getApplicationComponent().httpClient.shareVipFriends(targets)
                .compose(RxCache.applyNetworkSchedulers())
        }

        /**
         * The first half is the cached friend list as loaded, not limited to allFriends. The
         * second half holds the fetched friends that the cache does not contain by equals, in
         * fetch order. Example: cache [A, B] and fetched [A, C, D] give ([A, B], [C, D]).
         */
        fun partitionFriends(allFriends: List<FriendModel>): Pair<List<FriendModel>, List<FriendModel>> {
            val recommendedFriends = FriendCache.loadFriends()
            val recentContactFriends = allFriends.filter { f -> !recommendedFriends.contains(f) }
            return Pair(recommendedFriends, recentContactFriends)
        }

        /**
         * Builds share content without the network. Title and description are the share_default
         * strings formatted with the app name, the link is AppConfig's download URL, the tags come
         * from appendHashtags, and the other fields are empty strings. getDefaultShareContent and
         * getDefaultTweetShareInfo repeat this for their own types, without the final empty field.
         */
        fun getDefaultShareInfo(): ShareInfoModel {
            val appName = ResourceUtils.getString(R.string.app_name)
            val title = ResourceUtils.getString(R.string.share_default_title, appName)
            val desc = ResourceUtils.getString(R.string.share_default_description, appName)
            return ShareInfoModel(title, AppConfig.appConfigData.downloadUrl,
                "", desc, appendHashtags(hashtags), "")
        }

        fun getDefaultShareContent(): ShareInfo {
            val appName = ResourceUtils.getString(R.string.app_name)
            val title = ResourceUtils.getString(R.string.share_default_title, appName)
            val desc = ResourceUtils.getString(R.string.share_default_description, appName)
            return ShareInfo(title, AppConfig.appConfigData.downloadUrl,
                "", desc, appendHashtags(hashtags))
        }

        fun getDefaultTweetShareInfo(): TweetShareInfoModel {
            val appName = ResourceUtils.getString(R.string.app_name)
            val title = ResourceUtils.getString(R.string.share_default_title, appName)
            val desc = ResourceUtils.getString(R.string.share_default_description, appName)
            return TweetShareInfoModel(title, AppConfig.appConfigData.downloadUrl,
                "", desc, appendHashtags(hashtags))
        }

        /**
         * Runs when a channel is picked. Empty params stop here. Otherwise the type id picks the
         * channel's tag and callback, and shareWithShortLink delivers the final link to that
         * callback. A type id with no branch does nothing. Only the friend channel reads
         * friendShareFlag, and the in-app and copy-link callbacks get no activity.
         */
        fun shareTo(friendShareFlag: Boolean, activity: Activity, type: Int, shareParams: ShareParams) {
            if (shareParams.isEmpty()) {
                return
            }
            // Built from AppConfig.appName and passed as extraTag for every channel.
            val shareFrom = "app=${AppConfig.appName}"
            when (type) {
                ShareType.TYPE_WHATSAPP.getTypeId() ->
                    shareWithShortLink(shareParams.link, ShareType.TYPE_WHATSAPP.getTag(), shareFrom,
                        ShareToWhatsAppCallback(shareParams, activity))
                ShareType.TYPE_FACEBOOK.getTypeId() ->
                    shareWithShortLink(shareParams.link, ShareType.TYPE_FACEBOOK.getTag(), shareFrom,
                        ShareFacebookCallback(shareParams, activity))
                ShareType.TYPE_INSTAGRAM.getTypeId() ->
                    shareWithShortLink(shareParams.link, ShareType.TYPE_INSTAGRAM.getTag(), shareFrom,
                        ShareInstagramCallback(shareParams, activity))
                ShareType.TYPE_FACEBOOK_VIDEO.getTypeId() ->
                    shareWithShortLink(shareParams.link, ShareType.TYPE_FACEBOOK_VIDEO.getTag(), shareFrom,
                        ShareFacebookVideoCallback(shareParams, activity))
                ShareType.TYPE_MESSENGER.getTypeId() ->
                    shareWithShortLink(shareParams.link, ShareType.TYPE_MESSENGER.getTag(), shareFrom,
                        ShareMessengerCallback(shareParams, activity))
                ShareType.TYPE_MESSAGE.getTypeId() ->
                    shareWithShortLink(shareParams.link, ShareType.TYPE_MESSAGE.getTag(), shareFrom,
                        ShareMessageCallback(shareParams, activity))
                ShareType.TYPE_TWITTER.getTypeId() ->
                    shareWithShortLink(shareParams.link, ShareType.TYPE_TWITTER.getTag(), shareFrom,
                        ShareTwitterCallback(shareParams, activity))
                ShareType.TYPE_YOUTUBE.getTypeId() ->
                    shareWithShortLink(shareParams.link, ShareType.TYPE_YOUTUBE.getTag(), shareFrom,
                        ShareYoutubeCallback(shareParams, activity))
                ShareType.TYPE_EMAIL.getTypeId() ->
                    shareWithShortLink(shareParams.link, ShareType.TYPE_EMAIL.getTag(), shareFrom,
                        ShareEmailCallback(shareParams, activity))
                ShareType.TYPE_IN_APP.getTypeId() ->
                    shareWithShortLink(shareParams.link, ShareType.TYPE_IN_APP.getTag(), shareFrom,
                        ShareParamsCallback(shareParams))
                ShareType.TYPE_FRIEND.getTypeId() ->
                    shareWithShortLink(shareParams.link, ShareType.TYPE_FRIEND.getTag(), shareFrom,
                        ShareWithFlagCallback(shareParams, friendShareFlag, activity))
                ShareType.TYPE_COPY_LINK.getTypeId() ->
                    shareWithShortLink(shareParams.link, ShareType.TYPE_COPY_LINK.getTag(), shareFrom,
                        CopyLinkCallback(shareParams))
                ShareType.TYPE_MORE.getTypeId() ->
                    shareWithShortLink(shareParams.link, ShareType.TYPE_MORE.getTag(), shareFrom,
                        ShareWebCallback(shareParams, activity))
            }
        }

        private fun copyToClipboard(link: String) {
            // Stores the link under the ShareParams2.shareName key through ResourceUtils.
            ResourceUtils.putString(ShareParams2.shareName, link)
        }

        fun submitShareType(tag: String?) {
            val appSettings = QuasaToApplication.getApplicationComponent().common()
            val shareCounts = appSettings.getShareCounts()
            // Entries may be null, hence it?.; the first entry whose shareType equals tag has its
            // count raised by one. A null list or an unknown tag changes nothing, yet the list is
            // still saved.
            shareCounts?.find { it?.shareType == tag }?.let { it.shareCount++ }
            appSettings.saveShareCounts(shareCounts)
            // Called on every submit, whether or not a count changed.
            ShareHelper2.resetShareChannels()
        }

        /**
         * Looks up ten channels in the stored counts. A missing channel gets a default count: 0
         * for the external apps, and -1, -2, -3 and -4 for in-app, friend, copy link and more.
         * Instagram and Twitter are not part of this list.
         */
        fun getShareChannels(): MutableList<ShareItemModel> {
            val appSettings = QuasaToApplication.getApplicationComponent().common()
            val shareCounts = appSettings.getShareCounts()
            // Copies the stored list so the lookups read a snapshot. A null store becomes an empty
            // list, so every channel then takes its default.
            val localData: List<ShareCountModel> = if (shareCounts != null) ArrayList(shareCounts) else ArrayList()
            val result = ArrayList<ShareCountModel>()
            result.add(findOrDefault(localData, ShareType.TYPE_WHATSAPP.getType(), 0))
            result.add(findOrDefault(localData, ShareType.TYPE_FACEBOOK.getType(), 0))
            result.add(findOrDefault(localData, ShareType.TYPE_FACEBOOK_VIDEO.getType(), 0))
            result.add(findOrDefault(localData, ShareType.TYPE_MESSAGE.getType(), 0))
            result.add(findOrDefault(localData, ShareType.TYPE_YOUTUBE.getType(), 0))
            result.add(findOrDefault(localData, ShareType.TYPE_EMAIL.getType(), 0))
            result.add(findOrDefault(localData, ShareType.TYPE_IN_APP.getType(), -1))
            result.add(findOrDefault(localData, ShareType.TYPE_FRIEND.getType(), -2))
            result.add(findOrDefault(localData, ShareType.TYPE_COPY_LINK.getType(), -3))
            // Written inline, but it does the same as findOrDefault with -4.
            result.add(localData.find { it.shareType == ShareType.TYPE_MORE.getType() } ?: ShareCountModel(ShareType.TYPE_MORE.getType(), -4))
            // Saves these ten entries before sorting, while buildShareChannels and
            // getShareChannelsSorted save after sorting.
            appSettings.saveShareCounts(result)
            // The order comes from ShareCountModel's own comparison over the stored or default
            // counts, and toShareItems keeps that order.
            result.sort()
            return toShareItems(result)
        }

        /**
         * Returns the first stored entry of this type, or a new one that starts at count. A new
         * entry reaches the store only when the caller saves the list.
         */
        private fun findOrDefault(localConfig: List<ShareCountModel>, type: String, count: Int): ShareCountModel {
            return localConfig.find { it.shareType == type } ?: ShareCountModel(type, count)
        }

        /**
         * The flags decide the channel set. Twitter is added unless
         * AppConfig.isOptionalFeatureD(), Instagram only when hideShareInApp and showFriends are
         * both false, and YouTube and Facebook video only with whatsAppOnly. Example: all defaults
         * with that feature off give WhatsApp, Facebook, Twitter, Instagram, Message, Email and
         * More before sorting.
         */
        fun buildShareChannels(whatsAppOnly: Boolean = false, hideShareInApp: Boolean = false, showCopyLink: Boolean = false, hasInstagram: Boolean = false, showMore: Boolean = false, showFriends: Boolean = false): MutableList<ShareItemModel> {
            val appSettings = QuasaToApplication.getApplicationComponent().common()
            val shareCounts = appSettings.getShareCounts()
            val localData: List<ShareCountModel> = if (shareCounts != null) ArrayList(shareCounts) else ArrayList()
            val result = ArrayList<ShareCountModel>()
            result.add(findOrDefault(localData, ShareType.TYPE_WHATSAPP.getType(), 0))
            result.add(findOrDefault(localData, ShareType.TYPE_FACEBOOK.getType(), 0))
            if (!AppConfig.isOptionalFeatureD()) {
                result.add(findOrDefault(localData, ShareType.TYPE_TWITTER.getType(), 0))
            }
            if (!hideShareInApp && !showFriends) {
                result.add(findOrDefault(localData, ShareType.TYPE_INSTAGRAM.getType(), 0))
            }
            if (whatsAppOnly) {
                result.add(findOrDefault(localData, ShareType.TYPE_YOUTUBE.getType(), 0))
                result.add(findOrDefault(localData, ShareType.TYPE_FACEBOOK_VIDEO.getType(), 0))
            }
            result.add(findOrDefault(localData, ShareType.TYPE_MESSAGE.getType(), 0))
            result.add(findOrDefault(localData, ShareType.TYPE_EMAIL.getType(), 0))
            result.add(findOrDefault(localData, ShareType.TYPE_MORE.getType(), -2))
            result.sort()
            // Only the channels added above are passed to saveShareCounts.
            appSettings.saveShareCounts(result)
            return toShareItems(result)
        }

        /**
         * Same lookup as buildShareChannels but with no flags: the fixed external channels,
         * Twitter unless isOptionalFeatureD(), then copy link and more with defaults -1 and -2.
         */
        fun getShareChannelsSorted(): MutableList<ShareItemModel> {
            val appSettings = QuasaToApplication.getApplicationComponent().common()
            // toList copies the stored list, and a null store yields an empty one.
            val localData = appSettings.getShareCounts()?.toList() ?: ArrayList()
            val result = ArrayList<ShareCountModel>()
            result.add(findOrDefault(localData, ShareType.TYPE_WHATSAPP.getType(), 0))
            result.add(findOrDefault(localData, ShareType.TYPE_FACEBOOK.getType(), 0))
            if (!AppConfig.isOptionalFeatureD()) {
                result.add(findOrDefault(localData, ShareType.TYPE_TWITTER.getType(), 0))
            }
            result.add(findOrDefault(localData, ShareType.TYPE_MESSAGE.getType(), 0))
            result.add(findOrDefault(localData, ShareType.TYPE_EMAIL.getType(), 0))
            result.add(findOrDefault(localData, ShareType.TYPE_COPY_LINK.getType(), -1))
            result.add(localData.find { it.shareType == ShareType.TYPE_MORE.getType() } ?: ShareCountModel(ShareType.TYPE_MORE.getType(), -2))
            Collections.sort(result)
            appSettings.saveShareCounts(result)
            return toShareItems(result)
        }

        /**
         * Always drops Instagram, Facebook video, YouTube and in-app, and drops the friend channel
         * only for VIP users. limitShareItems then caps the list.
         */
        fun filterUnsupportedChannels(shareList: List<ShareItemModel>): MutableList<ShareItemModel> {
            val isUserVip = UserManager.isUserVip()
            val result = shareList.filter {
                !(it.typeId == ShareType.TYPE_INSTAGRAM.getTypeId() ||
                    it.typeId == ShareType.TYPE_FACEBOOK_VIDEO.getTypeId() ||
                    it.typeId == ShareType.TYPE_YOUTUBE.getTypeId() ||
                    it.typeId == ShareType.TYPE_IN_APP.getTypeId() ||
                    (isUserVip && it.typeId == ShareType.TYPE_FRIEND.getTypeId()))
            }
            return limitShareItems(result)
        }

        /**
         * Works like filterUnsupportedChannels but drops the friend channel for every user.
         */
        fun filterNonInstagramChannels(shareList: List<ShareItemModel>): MutableList<ShareItemModel> {
            val result = shareList.filter {
                !(it.typeId == ShareType.TYPE_INSTAGRAM.getTypeId() ||
                    it.typeId == ShareType.TYPE_FACEBOOK_VIDEO.getTypeId() ||
                    it.typeId == ShareType.TYPE_YOUTUBE.getTypeId() ||
                    it.typeId == ShareType.TYPE_IN_APP.getTypeId() ||
                    it.typeId == ShareType.TYPE_FRIEND.getTypeId())
            }
            return limitShareItems(result)
        }

        /**
         * Keeps the friend channel and drops only Instagram, Facebook video, YouTube and in-app
         * before capping.
         */
        fun filterWithoutInstagram(shareList: List<ShareItemModel>): MutableList<ShareItemModel> {
            val result = shareList.filter {
                !(it.typeId == ShareType.TYPE_INSTAGRAM.getTypeId() ||
                    it.typeId == ShareType.TYPE_FACEBOOK_VIDEO.getTypeId() ||
                    it.typeId == ShareType.TYPE_YOUTUBE.getTypeId() ||
                    it.typeId == ShareType.TYPE_IN_APP.getTypeId())
            }
            return limitShareItems(result)
        }

        /**
         * In-app and friend are always removed. YouTube and Facebook video are removed only when
         * shareParams.videoUrl is null or empty. The list is capped afterwards.
         */
        fun filterShareItems(shareList: List<ShareItemModel>, shareParams: ShareParams): List<ShareItemModel> {
            var result = shareList.filter { s -> s.typeId != ShareType.TYPE_IN_APP.getTypeId() && s.typeId != ShareType.TYPE_FRIEND.getTypeId() }
            result = result.filter { s ->
                !(shareParams.videoUrl.isNullOrEmpty() && (s.typeId == ShareType.TYPE_YOUTUBE.getTypeId() || s.typeId == ShareType.TYPE_FACEBOOK_VIDEO.getTypeId()))
            }
            return limitShareItems(result)
        }

        /**
         * When hideInApp is false, every item passes the first filter. The video rule is the same
         * as in filterShareItems, and the result is reordered rather than capped.
         */
        fun filterShareItemsForVideo(hideInApp: Boolean, shareList: List<ShareItemModel>, shareParams: ShareParams): ArrayList<ShareItemModel> {
            var result = shareList.filter { if (hideInApp) it.typeId != ShareType.TYPE_IN_APP.getTypeId() else true }
            result = result.filter { s ->
                !(shareParams.videoUrl.isNullOrEmpty() && (s.typeId == ShareType.TYPE_YOUTUBE.getTypeId() || s.typeId == ShareType.TYPE_FACEBOOK_VIDEO.getTypeId()))
            }
            return reorderShareItems(result)
        }

        /**
         * Applies one rule per call. With hideFriend, only the friend channel is removed and the
         * video channels stay even without a video URL. Without it, the friend channel stays and
         * the video channels need a video URL.
         */
        fun filterShareItemsByFriend(hideFriend: Boolean, shareList: List<ShareItemModel>, shareParams: ShareParams): ArrayList<ShareItemModel> {
            val result = shareList.filter { s ->
                if (hideFriend) {
                    s.typeId != ShareType.TYPE_FRIEND.getTypeId()
                } else {
                    !(shareParams.videoUrl.isNullOrEmpty() && (s.typeId == ShareType.TYPE_YOUTUBE.getTypeId() || s.typeId == ShareType.TYPE_FACEBOOK_VIDEO.getTypeId()))
                }
            }
            return reorderShareItems(result)
        }

        /**
         * A null list yields a new empty list. Friend and in-app are always removed, and with
         * includeVideo false YouTube and Facebook video are removed whatever the video URL is. No
         * reordering or cap follows.
         */
        fun filterFriendsAndInApp(includeVideo: Boolean, flag: Boolean, items: MutableList<ShareItemModel>?): List<ShareItemModel> {
            if (items == null) {
                return ArrayList()
            }
            var result = items.filter { it.typeId != ShareType.TYPE_FRIEND.getTypeId() && it.typeId != ShareType.TYPE_IN_APP.getTypeId() }
            if (!includeVideo) {
                result = result.filter { s ->
                    s.typeId != ShareType.TYPE_YOUTUBE.getTypeId() && s.typeId != ShareType.TYPE_FACEBOOK_VIDEO.getTypeId()
                }
            }
            return result.toMutableList()
        }

        // Friend items first, WhatsApp at index 1, copy link and more at the end; in-app items are dropped.
        private fun reorderShareItems(items: List<ShareItemModel>): ArrayList<ShareItemModel> {
            val result = ArrayList<ShareItemModel>()
            val copyMoreItems = items.filter { it.typeId == ShareType.TYPE_COPY_LINK.getTypeId() ||
                it.typeId == ShareType.TYPE_MORE.getTypeId() }
            val friendItems = items.filter { it.typeId == ShareType.TYPE_FRIEND.getTypeId() }
            val whatsappItems = items.filter { it.typeId == ShareType.TYPE_WHATSAPP.getTypeId() }
            val inAppItems = items.filter { it.typeId == ShareType.TYPE_IN_APP.getTypeId() }
            // Example: [Facebook, WhatsApp, Email, More, Friend] becomes [Facebook, Email] after
            // the removals. Adding Friend gives [Friend, Facebook, Email], adding WhatsApp gives
            // [Friend, WhatsApp, Facebook, Email], and More is then appended.
            result.addAll(items)
            // removeAll removes every element equal to one in the given list, so matching relies
            // on ShareItemModel equality.
            result.removeAll(inAppItems)
            result.removeAll(friendItems)
            result.removeAll(whatsappItems)
            result.removeAll(copyMoreItems)
            result.addAll(0, friendItems)
            // minOf keeps the index valid when the list is empty; for example, an input of
            // [WhatsApp] alone is inserted at 0.
            result.addAll(minOf(1, result.size), whatsappItems)
            result.addAll(result.size, copyMoreItems)
            return result
        }

        /**
         * Removes in-app, Instagram and friend, and removes the video channels when no video URL
         * is set. Unlike most filters here, it neither caps nor reorders.
         */
        fun filterNonInstagramInApp(shareList: List<ShareItemModel>, shareParams: ShareParams): List<ShareItemModel> {
            var result = shareList.filter { it.typeId != ShareType.TYPE_IN_APP.getTypeId() && it.typeId != ShareType.TYPE_INSTAGRAM.getTypeId() }
            result = result.filter { it.typeId != ShareType.TYPE_FRIEND.getTypeId() }
            result = result.filter { s ->
                !(shareParams.videoUrl.isNullOrEmpty() && (s.typeId == ShareType.TYPE_YOUTUBE.getTypeId() || s.typeId == ShareType.TYPE_FACEBOOK_VIDEO.getTypeId()))
            }
            return result
        }

        /**
         * The friend channel survives only when ChatServiceFacade.canShareToChat() is true. Email
         * is always removed, and the video channels need a video URL.
         */
        fun filterByChatAvailability(shareList: List<ShareItemModel>, shareParams: ShareParams): List<ShareItemModel> {
            var result = shareList.filter {
                it.typeId != ShareType.TYPE_IN_APP.getTypeId() &&
                    (ChatServiceFacade.canShareToChat() || it.typeId != ShareType.TYPE_FRIEND.getTypeId())
            }
            result = result.filter { it.typeId != ShareType.TYPE_EMAIL.getTypeId() }
            result = result.filter { s ->
                !(shareParams.videoUrl.isNullOrEmpty() && (s.typeId == ShareType.TYPE_YOUTUBE.getTypeId() || s.typeId == ShareType.TYPE_FACEBOOK_VIDEO.getTypeId()))
            }
            return result
        }

        /**
         * Works as a whitelist: only the listed channels pass, in input order, so Instagram,
         * YouTube, Facebook video and in-app never do. The friend channel passes only when
         * canShareToChat() is true.
         */
        fun filterNonInstagramInAppForChat(shareList: List<ShareItemModel>, shareParams: ShareParams): List<ShareItemModel> {
            if (ChatServiceFacade.canShareToChat()) {
                return shareList.filter {
                    it.typeId == ShareType.TYPE_FACEBOOK.getTypeId() ||
                        it.typeId == ShareType.TYPE_TWITTER.getTypeId() ||
                        it.typeId == ShareType.TYPE_EMAIL.getTypeId() ||
                        it.typeId == ShareType.TYPE_WHATSAPP.getTypeId() ||
                        it.typeId == ShareType.TYPE_MESSAGE.getTypeId() ||
                        it.typeId == ShareType.TYPE_COPY_LINK.getTypeId() ||
                        it.typeId == ShareType.TYPE_FRIEND.getTypeId() ||
                        it.typeId == ShareType.TYPE_MORE.getTypeId()
                }
            }
            return shareList.filter {
                it.typeId == ShareType.TYPE_FACEBOOK.getTypeId() ||
                    it.typeId == ShareType.TYPE_TWITTER.getTypeId() ||
                    it.typeId == ShareType.TYPE_EMAIL.getTypeId() ||
                    it.typeId == ShareType.TYPE_WHATSAPP.getTypeId() ||
                    it.typeId == ShareType.TYPE_MESSAGE.getTypeId() ||
                    it.typeId == ShareType.TYPE_COPY_LINK.getTypeId() ||
                    it.typeId == ShareType.TYPE_MORE.getTypeId()
            }
        }

        // More than twelve items: keep the first eight and the last four.
        private fun limitShareItems(items: List<ShareItemModel>): MutableList<ShareItemModel> {
            val result = ArrayList<ShareItemModel>()
            // Example: 14 items keep indices 0 to 7 and 10 to 13, dropping 8 and 9. Lists of 12 or
            // fewer are copied unchanged.
            if (items.size > 12) {
                result.addAll(items.subList(0, 8))
                result.addAll(items.subList(items.size - 4, items.size))
            } else {
                result.addAll(items)
            }
            return result
        }

        /**
         * Maps stored counts to UI items in the given order, and types that match no branch are
         * dropped. Friend needs canShareToChat(). WhatsApp, Instagram and YouTube need
         * ScreenUtils2.isAppInstalled to accept the channel's string resource, and Facebook video
         * also needs AppConfig.isProductFlavor(). Friend, in-app and copy link pass 0 as the
         * second drawable.
         */
        private fun toShareItems(list: List<ShareCountModel>): MutableList<ShareItemModel> {
            val result = ArrayList<ShareItemModel>()
            for (model in list) {
                when (model.shareType) {
                    ShareType.TYPE_FRIEND.getType() ->
                        if (ChatServiceFacade.canShareToChat()) {
                            result.add(ShareItemModel(ShareType.TYPE_FRIEND.getType(),
                                R.drawable.share_rectangle_friend_selector, 0,
                                ShareType.TYPE_FRIEND.getTypeId()))
                        }
                    ShareType.TYPE_WHATSAPP.getType() ->
                        if (ScreenUtils2.isAppInstalled(ResourceUtils.getString(R.string.share_type_whatsapp))) {
                            result.add(ShareItemModel(ShareType.TYPE_WHATSAPP.getType(),
                                R.drawable.share_rectangle_whatsapp_selector,
                                R.drawable.feed_whatsapp,
                                ShareType.TYPE_WHATSAPP.getTypeId()))
                        }
                    ShareType.TYPE_FACEBOOK.getType() ->
                        result.add(ShareItemModel(ShareType.TYPE_FACEBOOK.getType(),
                            R.drawable.share_rectangle_facebook_selector,
                            R.drawable.feed_facebook,
                            ShareType.TYPE_FACEBOOK.getTypeId()))
                    ShareType.TYPE_TWITTER.getType() ->
                        result.add(ShareItemModel(ShareType.TYPE_TWITTER.getType(),
                            R.drawable.share_rectangle_twitter_selector,
                            R.drawable.feed_twitter,
                            ShareType.TYPE_TWITTER.getTypeId()))
                    ShareType.TYPE_INSTAGRAM.getType() ->
                        if (ScreenUtils2.isAppInstalled(ResourceUtils.getString(R.string.share_type_instagram))) {
                            result.add(ShareItemModel(ShareType.TYPE_INSTAGRAM.getType(),
                                R.drawable.share_rectangle_instagram_selector,
                                R.drawable.feed_instagram,
                                ShareType.TYPE_INSTAGRAM.getTypeId()))
                        }
                    ShareType.TYPE_YOUTUBE.getType() ->
                        if (ScreenUtils2.isAppInstalled(ResourceUtils.getString(R.string.share_type_youtube))) {
                            result.add(ShareItemModel(ShareType.TYPE_YOUTUBE.getType(),
                                R.drawable.share_rectangle_youtube_selector,
                                R.drawable.feed_youtube,
                                ShareType.TYPE_YOUTUBE.getTypeId()))
                        }
                    ShareType.TYPE_FACEBOOK_VIDEO.getType() ->
                        if (AppConfig.isProductFlavor() && ScreenUtils2.isAppInstalled(ResourceUtils.getString(R.string.share_type_facebook_video))) {
                            result.add(ShareItemModel(ShareType.TYPE_FACEBOOK_VIDEO.getType(),
                                R.drawable.share_rectangle_facebook_video_selector,
                                R.drawable.feed_facebook_video,
                                ShareType.TYPE_FACEBOOK_VIDEO.getTypeId()))
                        }
                    ShareType.TYPE_MESSAGE.getType() ->
                        result.add(ShareItemModel(ShareType.TYPE_MESSAGE.getType(),
                            R.drawable.share_rectangle_message_selector,
                            R.drawable.feed_message,
                            ShareType.TYPE_MESSAGE.getTypeId()))
                    ShareType.TYPE_EMAIL.getType() ->
                        result.add(ShareItemModel(ShareType.TYPE_EMAIL.getType(),
                            R.drawable.share_rectangle_email_selector,
                            R.drawable.feed_email,
                            ShareType.TYPE_EMAIL.getTypeId()))
                    ShareType.TYPE_IN_APP.getType() ->
                        result.add(ShareItemModel(ShareType.TYPE_IN_APP.getType(),
                            R.drawable.share_rectangle_repost_selector,
                            0,
                            ShareType.TYPE_IN_APP.getTypeId()))
                    ShareType.TYPE_COPY_LINK.getType() ->
                        result.add(ShareItemModel(ShareType.TYPE_COPY_LINK.getType(),
                            R.drawable.share_rectangle_copy_link_selector,
                            0,
                            ShareType.TYPE_COPY_LINK.getTypeId()))
                    ShareType.TYPE_MORE.getType() ->
                        result.add(ShareItemModel(ShareType.TYPE_MORE.getType(),
                            R.drawable.share_rectangle_more_selector,
                            R.drawable.feed_more,
                            ShareType.TYPE_MORE.getTypeId()))
                }
            }
            return result
        }

        fun appendHashtags(hashtags: String?): String {
            // A suffix tag is always appended, so tags is never empty here and the block below
            // always runs.
            var tags = hashtags + if (AppConfig.isOptionalFeatureA()) " #voice" else " #karaoke"
            if (!TextUtils.isEmpty(tags)) {
                val builder = StringBuilder()
                // Example: "#music #Cover" plus " #karaoke" splits on # into "", "music ", "Cover
                // " and "karaoke". The empty part is skipped and spaces are removed, giving
                // "#music #Cover #karaoke". A tag such as "#Best Song" becomes "#BestSong".
                val split = tags.split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val segments = ArrayList<String>()
                for (tag in split) {
                    if (!TextUtils.isEmpty(tag)) {
                        segments.add(tag)
                    }
                }
                for (tag in segments) {
                    builder.append("#")
                    builder.append(tag.replace(" ", ""))
                    builder.append(" ")
                }
                // Removes the space appended after the last tag.
                builder.deleteCharAt(builder.length - 1)
                tags = builder.toString()
            }
            return tags
        }

        private fun shareWithShortLink(link: String?, typeTag: String?, extraTag: String?, callback: ShareLinkCallback?) {
            if (TextUtils.isEmpty(link) || callback == null) {
                return
            }
            var shortLink = link
            try {
                val uri = Uri.parse(link)
                // Uri.getQueryParameterNames throws for non-hierarchical URIs such as mailto:
                // links. The catch below logs that, and the callback is not called.
                val params = uri.queryParameterNames
                shortLink = if (params != null && params.isNotEmpty()) {
                    String.format("%s&%s=%s", link, ShareParams2.shareTypeKey, typeTag)
                } else {
                    String.format("%s?%s=%s", link, ShareParams2.shareTypeKey, typeTag)
                }
                // Only links on the app's own domains are converted to short links.
                if (shortLink.contains(primaryDomain) || shortLink.contains(mobileDomain)) {
                    val len = ShareLongLink()
                    len.longUrl = shortLink
                    // The outcome goes to ShareShortLinkCallback, which is built with the callback
                    // and a Ref holding the tagged long link.
                    QuasaToApplication.getApplicationComponent().httpClient
                        .api().getShareShortLinkByLongLink(len).compose(RxCache.applyNetworkSchedulers())
                        .subscribe(ShareShortLinkCallback(callback, kotlin.jvm.internal.Ref.ObjectRef<String>().apply { element = shortLink }))
                } else {
                    callback.onLinkResult(shortLink)
                }
            } catch (e: Exception) {
                // Any exception thrown while parsing or setting up the request is logged here and
                // ends the share without calling the callback.
                Logger.logError("share type", e)
            }
        }

        /**
         * Uses the same whitelist as the chat-available branch of filterNonInstagramInAppForChat,
         * but here the friend channel always passes without a chat check.
         */
        fun filterShareItemsBySupport(shareList: List<ShareItemModel>): List<ShareItemModel> {
            return shareList.filter {
                it.typeId == ShareType.TYPE_FACEBOOK.getTypeId() ||
                    it.typeId == ShareType.TYPE_TWITTER.getTypeId() ||
                    it.typeId == ShareType.TYPE_EMAIL.getTypeId() ||
                    it.typeId == ShareType.TYPE_WHATSAPP.getTypeId() ||
                    it.typeId == ShareType.TYPE_MESSAGE.getTypeId() ||
                    it.typeId == ShareType.TYPE_COPY_LINK.getTypeId() ||
                    it.typeId == ShareType.TYPE_FRIEND.getTypeId() ||
                    it.typeId == ShareType.TYPE_MORE.getTypeId()
            }
        }

        /**
         * Downloads the image at url (through Glide's disk cache) and copies it to file, making its
         * folder first. Runs blocking: call it off the main thread. The tag names the request in the
         * error log when the download fails.
         */
        fun saveImageWithTag(url: String, file: File, tag: String?) {
            try {
                val source = ImageLoader2.with(QuasaToApplication.getAppContext()).asFile().load(url).submit().get()
                // parentFile is null for a path with no folder part, and then no folder is made.
                file.parentFile?.mkdirs()
                FileUtils.copy(source, file)
            } catch (e: Exception) {
                Logger.logError(tag ?: "share image", e)
            }
        }

        /**
         * The per-channel callbacks chosen in shareTo implement this. shareWithShortLink calls
         * onLinkResult directly only for links outside the two app domains.
         */
        interface ShareLinkCallback {
            fun onLinkResult(resultShareLink: String)
        }
    }
