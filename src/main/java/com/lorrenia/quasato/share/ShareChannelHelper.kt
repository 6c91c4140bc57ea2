package com.lorrenia.quasato.share

import com.lorrenia.quasato.share.model.ShareType
import com.lorrenia.quasato.share.ui.ShareItemModel

/**
 * The channels a piece of content can go to, in the user's order (ShareHelper3). Video channels
 * (YouTube, Facebook video, Instagram) need a video; a private piece goes to friends and chats
 * only, never outside the app; copy link only where asked.
 */
object ShareChannelHelper {
    fun buildShareChannels(
        isMedia: Boolean = false,
        isText: Boolean = false,
        isPrivate: Boolean = false,
        showCopyLink: Boolean = false,
        isAudio: Boolean = false
    ): List<ShareItemModel> {
        val videoOnly = setOf(ShareType.TYPE_YOUTUBE.typeId, ShareType.TYPE_FACEBOOK_VIDEO.typeId, ShareType.TYPE_INSTAGRAM.typeId)
        val inApp = setOf(ShareType.TYPE_FRIEND.typeId, ShareType.TYPE_IN_APP.typeId)
        return ShareHelper.getShareChannelsSorted().filter {
            when {
                isPrivate -> it.typeId in inApp
                it.typeId in videoOnly -> isMedia && !isText && !isAudio
                it.typeId == ShareType.TYPE_COPY_LINK.typeId -> showCopyLink
                else -> true
            }
        }
    }
}
