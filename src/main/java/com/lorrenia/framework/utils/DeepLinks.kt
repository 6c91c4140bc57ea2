package com.lorrenia.framework.utils

import android.content.Intent
import com.lorrenia.framework.preferences.AppPreferences

/**
 * Deep link builder
 */
class DeepLinks {
    companion object {

        /** The builder itself, under the name that part of the app reaches it by. */
        @JvmField val BUILDER = this

        /**
         * sing - my songs
         */
        @JvmStatic
        val singMySongUrl
            get() = singMySongLink

        /**
         * splash page
         */
        @JvmStatic
        val splashUrl
            get() = "imy://splash"

        /**
         * find friend
         */
        @JvmStatic
        val findFriendUrl
            get() = "imy://findfriend/?"

        /**
         * third party
         */
        @JvmStatic
        val thirdPartyUrl
            get() = "imy://thirdparty/?"

        /**
         * recharge
         */
        @JvmStatic
        val rechargeUrl
            get() = "imy://recharge/?"

        val homeRootUrl = "imy://home"
        val libraryRootUrl = "imy://library"
        val artistsUrl = "imy://artists/?"
        val vipRechargeUrl
            get() = getVipRechargeSourceUrl()
        val chatInboxUrl = "imy://chatinbox/?"
        val createConversationUrl = "imy://chat/create/conversation/?"
        val myLevelUrl = "imy://mylevel/?"
        val contestsUrl = "imy://contests/?"
        val platformTasksUrl = "imy://platformtasks/?"
        val singCategoriesUrl = "imy://singcategories/?"
        val singCollabUrl = "imy://sing_collab"
        /**
         * singMySongUrl reads this through its getter only when accessed, so it may be declared
         * after that property.
         */
        val singMySongLink = "imy://sing_mysong"
        val familyHomeRootUrl = "imy://family/home"

        /**
         * family square
         */
        @JvmStatic
        val familySquareUrl = "imy://family/square/?"
        val liveUrl = "imy://live/?"
        val myRoomUrl = "imy://parties/myroom"

        /**
         * create creation
         * @param fromPageSource 渠道来源
         *
         */
        fun getCreationUrl(fromPageSource: String = "") =
            "imy://" + addQueryParams("image/creation/?", mapOf("from" to fromPageSource))

        /** A party room, opened through its transit page (the link that ktvlib routes). */
        fun getRoomUrl(roomId: String) = "imy://" + addQueryParams("party_room/?", mapOf("roomId" to roomId))

        /**
         * chat
         * @param chatType 聊天会话类型
         * @param senderId 聊天的目标id
         */
        fun getChatUrl(chatType: Int, senderId: String) =
            "imy://" + addQueryParams("chat/?", mapOf("chatType" to chatType, "targetId" to senderId))

        /**
         * familyChat
         * @param chatType 聊天会话类型
         * @param senderId 聊天的目标id
         * @param familyId 家族id
         */
        fun getFamilyChatUrl(chatType: Int, senderId: String, familyId: String) =
            "imy://" + addQueryParams(
                "chat/?",
                mapOf(
                    "chatType" to chatType,
                    "targetId" to senderId,
                    "familyId" to familyId
                )
            )

        /**
         * player detail
         */
        fun getPlayerDetailUrl(imageId: String?) =
            "imy://" + addQueryParams("playerDetail?", mapOf("imageId" to imageId))

        /**
         * video capture picture
         */
        fun getCaptureUrlForMode(mode: Int, enableAlbum: Boolean) =
            "imy://" + addQueryParams("publish/capture/?", mapOf("mediaType" to 1, "mode" to mode, "album" to enableAlbum))

        /**
         * video capture picture
         */
        fun getPublishCaptureUrl(enableAlbum: Boolean) =
            getCaptureUrlForMode(0, enableAlbum)

        /**
         * video capture picture
         */
        fun getRecordCaptureUrl(enableAlbum: Boolean) =
            getCaptureUrlForMode(1, enableAlbum)

        /**
         * video capture picture
         */
        fun getCaptureUrlForGroup(enableAlbum: Boolean = true) =
            getCaptureUrlForMode(2, enableAlbum)

        /**
         * my publish
         */
        fun getPublishLibraryUrl() =
            "imy://" + addQueryParams("publish/library/?", mapOf("mediaType" to 2))

        /**
         * open library at the given tab
         * @param target tab name
         */
        @JvmStatic
        fun getLibraryTabUrl(target: String?) =
            "imy://" + addQueryParams("library/?", mapOf("tabName" to target))

        /**
         * splash with sm id
         */
        fun getSplashWithSmIdUrl(smID: String): String =
            "imy://" + addQueryParams("splash", mapOf("sm_id" to smID))

        /**
         * SongDetail forward url
         * @param songId 歌曲id
         * @param songName 歌曲名字
         * @param from 从哪个页面跳转
         */
        fun getSongDetailUrl(songId: String?, songName: String?, from: Int = 0) =
            "imy://" + addQueryParams("songdetail/?", mapOf("songId" to songId, "songName" to songName, "from" to from.toString()))

        /**
         * PlaylistDetail forward url
         * @param actionTitle 页面title
         * @param url actionUrl
         * @param id playlist id
         */
        @JvmStatic
        fun getPlaylistSongUrl(actionTitle: String?, url: String?, id: String?) =
            "imy://" + addQueryParams(
                "playlistsong/?",
                mapOf("actionTitle" to actionTitle, "id" to id, "actionUrl" to url)
            )

        /**
         * profile medal page
         */
        @JvmStatic
        fun getProfileMedalUrl(userId: String?) =
            "imy://" + addQueryParams("profilemedal/?", mapOf("user_id" to userId.orEmpty()))

        /**
         * medal detailed info
         */
        fun getMedalDetailUrl(medalImageUrl: String?, medalName: String?, medalDescription: String?) =
            "imy://" + addQueryParams("detailmedal/?", mapOf("medal_image_url" to medalImageUrl, "medal_name" to medalName, "medal_desc" to medalDescription))

        /**
         * user info
         */
        @JvmStatic
        fun getProfileInfoUrl(otherUserId: String?) =
            "imy://" + addQueryParams("profileinfo/?", mapOf("userId" to otherUserId.orEmpty()))

        /**
         * followers
         * @param userId user id
         * @return deepLink
         */
        @JvmStatic
        fun getFollowersUrl(userId: String?) = "imy://followers/" + userId

        /**
         * followees
         * @param userId user id
         * @return deepLink
         */
        @JvmStatic
        fun getFolloweesUrl(userId: String?) = "imy://followees/" + userId

        /**
         * 跳转歌手相关歌曲
         * @param singerName 歌手名字
         * @param singerId 歌手id
         * @param from 来源
         * @param isNewData 是否新版数据
         */
        @JvmStatic
        fun getSingerSongUrl(singerName: String, singerId: String, from: Int?, isNewData: Boolean) =
            "imy://" + addQueryParams("singersong/?", mapOf("singerId" to singerId, "name" to singerName, "from" to from, "isNewData" to isNewData))

        /**
         * 充值
         * @param source 来源
         */
        fun getVipRechargeSourceUrl(source: String = "") =
            "imy://" + addQueryParams("vip/recharge/?", mapOf("source" to source))

        /**
         * 充值
         * @param type 充值类型
         */
        fun getVipRechargeTypeUrl(type: String) =
            "imy://" + addQueryParams("vip/recharge/?", mapOf("recharge_type" to type))


        /**
         * join collab
         */
        fun getJoinCollabUrl(recordingId: String) =
            "imy://" + addQueryParams("joincollab/?", mapOf("recordingId" to recordingId))


        /**
         * home with guide
         */
        fun getHomeGuideUrl(showGuide: String = "") =
            "imy://" + addQueryParams("home", mapOf("channel_id" to 2, "show_guide" to showGuide))

        /**
         * Reads the content language from an imy://set_content_language deep link
         * and stores the optional extra path segments
         * @return the language segment, or null if the url is not such a link
         */
        fun getContentLanguageFromUrl(configDeeplink: String?) =
            configDeeplink?.trim()?.let {
                // Only links with this prefix are handled. Any other text, including a blank
                // string after trimming, gives null and leaves the preferences untouched.
                if (it.startsWith("imy://set_content_language")) {
                    val path = it.replace("imy://set_content_language", "").split("/")
                    // When the rest starts with a slash, index 0 is empty. With no segment after
                    // it, the language is an empty string rather than null.
                    val language = if (path.size >= 2) path[1] else ""
                    // Stored in preferences as a side effect of reading. An empty or absent
                    // segment writes nothing, so the value stored before stays.
                    if (path.size >= 3 && !StringUtils.isEmpty(path[2])) {
                        AppPreferences.adContentId = path[2]
                    }
                    // The same rule applies to the content type in the fourth segment.
                    if (path.size >= 4 && !StringUtils.isEmpty(path[3])) {
                        AppPreferences.adContentType = path[3]
                    }
                    return@let language
                }
                return@let null
            }


        /**
         * home, channel 1
         */
        val homeUrl
            get() = "imy://" + addQueryParams("home", mapOf("channel_id" to 1))

        /**
         * home, channel 2 (popular)
         */
        fun popularUrl() = "imy://" + addQueryParams("home", mapOf("channel_id" to 2))

        /**
         * home, channel 5
         */
        val homeChannelFiveUrl
            get() = "imy://" + addQueryParams("home", mapOf("channel_id" to 5))

        /**
         * Appends from_page_source when both the url and the source are not empty
         */
        fun appendFromPageSource(url: String, source: String?): String {
            // If either part is empty, the url is returned unchanged, so no parameter with an
            // empty value is added.
            if (!source.isNullOrEmpty() && url.isNotEmpty())
                return StringUtils.appendParamToUrl(url, "from_page_source", source)
            return url
        }

        /**
         * family home
         */
        @JvmStatic
        fun getFamilyHomeUrl(familyId: String?) =
            "imy://" + addQueryParams("family/home/?", mapOf("id" to familyId))

        /** The app's own link scheme, which the app's pages' links start with. */
        fun getSchemePrefix() = "imy://"

        /** The link that shares a family: its home page. */
        fun getFamilyShareUrl(familyId: String?) = getFamilyHomeUrl(familyId)

        /** The families' ranking, on the family square. */
        fun getRankingUrl() = familySquareUrl

        /**
         * family info
         */
        fun getFamilyInfoUrl(familyId: String?) =
            "imy://" + addQueryParams("family/info/?", mapOf("id" to familyId))

        /**
         * family members
         */
        fun getFamilyMembersUrl(familyId: String?, identity: Int = 0) =
            "imy://" + addQueryParams("family/members/?", mapOf("id" to familyId, "from" to identity))

        /**
         * family title
         */
        fun getFamilyTitleUrl(familyId: String, subPage: Int = 0) =
            "imy://" + addQueryParams("family/title?", mapOf("familyId" to familyId, "sub_page" to subPage))


        /**
         * play live
         */
        fun getPlayLiveUrl(uid: String?, liveId: String? = null) =
            "imy://" + addQueryParams("playlive/?", mapOf("uid" to uid, "liveId" to liveId))
        /**
         * bgm video
         */
        fun getBgmVideoUrl(recordingId : String?) =
            "imy://" + addQueryParams("bgm/video/?", mapOf("recordingId" to recordingId))
        /**
         * play video
         */
        fun getPlayVideoUrl(smId : String?) =
            "imy://" + addQueryParams("playvideo?", mapOf("sm_id" to smId))

        /**
         * props square
         */
        fun getPropSquareUrl(propsId: String) =
            "imy://" + addQueryParams("propsquare?", mapOf("id" to propsId))

        /**
         * party room
         */
        fun getPartyRoomUrl(roomId: String) =
            "imy://" + addQueryParams("party_room?", mapOf("roomId" to roomId))

        /**
         * 老的播放详情页
         */
        fun getPlayRecordingOldUrl(recordingId : String? = "", action : String? = "", fromPageSource : String? = "", showGuide : String? = "") =
            "imy://" + addQueryParams("playrecordingold/?", mapOf("recordingId" to recordingId, "action" to action, "intent_flag" to Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, "from_page_source" to fromPageSource, "show_guide" to showGuide))

        /**
         * 评论Recording
         */
        @JvmStatic
        fun getPlayRecordingWithCommentUrl(smId: String? = "", recordingId: String? = "", openCommentList: Boolean = false) =
            "imy://" + addQueryParams("playrecording/?", mapOf("recordingId" to smId, "sm_id" to recordingId.orEmpty(), "add_comment" to openCommentList))

        /**
         * play recording page
         */
        @JvmStatic
        fun getPlayRecordingUrl(smId: String?, fromPageSource: String?) =
            "imy://" + addQueryParams("playrecording/?", mapOf("sm_id" to smId.orEmpty(), "from_page_source" to fromPageSource))

        /**
         * 翻唱排行榜
         */
        @JvmStatic
        fun getRecordingRankDetailUrl(gameMode: String?, rankType: Int, source: Int) =
            "imy://" + addQueryParams("recordrankdetail/?", mapOf("recordingId" to gameMode, "rankType" to rankType.toString(), "source" to source.toString()))

        /**
         * Appends the given parameters as a query string to the path
         */
        fun addQueryParams(url: String?, properties: Map<String, Any?>?): String {
            // A null path is treated as empty, giving a link made only of the query.
            val buffer = StringBuilder(url ?: "")
            // The "?" is added only when the path has none, so paths already ending in "?", such
            // as "chat/?", are not doubled.
            if (url?.contains("?") != true) {
                buffer.append("?")
            }
            if (properties != null) {
                // When the path already carries a query, e.g. "a?b=1", the new pairs follow an "&"
                // instead.
                if (!buffer.endsWith("?")) {
                    buffer.append("&")
                }
                // Keys and values are appended as given, with no encoding. A null value is written
                // as the text null; Int and Boolean values use their string form. For example,
                // "chat/?" with chatType=1 and targetId="42" gives "chat/?chatType=1&targetId=42".
                for ((k, v) in properties) {
                    buffer.append(k).append("=").append(v).append("&")
                }
                // Drops the trailing "&". With an empty map it drops the separator added above
                // instead, so "home" stays "home" and "chat/?" becomes "chat/".
                return buffer.substring(0, buffer.length - 1)
            }
            // Null properties keep the separator, so "home" becomes "home?".
            return buffer.toString()
        }
    }
}
