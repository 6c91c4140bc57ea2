/*
 * Helpers for the RongCloud-based chat UI: they turn message content and drafts into list
 * previews, map conversation types to the string codes "chat" and "group_invite" and back, build
 * conversation keys, and open screens through UrlRouter, AppRouter or a settings intent.
 * getSenderPreview builds on getContentPreview. The two key builders that take a conversation or a
 * string code both end in buildConversationKey.
 */
package com.lorrenia.chatlib.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.text.SpannableStringBuilder
import android.text.TextUtils
import com.lorrenia.chatlib.R
import com.lorrenia.chatlib.bean.message.CustomShareMessage
import com.lorrenia.chatlib.bean.message.InviteCollabMessage
import com.lorrenia.chatlib.bean.message.PostShareMessage
import com.lorrenia.chatlib.bean.message.SharePostMessage
import com.lorrenia.chatlib.chat.voicecell.SentVoiceDelegate
import com.lorrenia.chatlib.voice.VoicePlayer
import com.lorrenia.framework.route.AppRouter
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.GsonUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.StringUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.quasato.chatinterfacelib.ChatIdUtils
import com.lorrenia.quasato.chatinterfacelib.bean.ChatUserBean
import com.lorrenia.quasato.general.view.DraftText
import com.lorrenia.quasato.user.model.UserModel
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.imlib.model.MessageContent
import io.rong.message.ImageMessage
import io.rong.message.InformationNotificationMessage
import io.rong.message.TextMessage
import io.rong.message.VoiceMessage
import java.util.Formatter
import java.util.Locale

object ChatMessageHelper {
    /**
     * Each placeholder getter rebuilds its label on every access by wrapping the current string
     * resource in square brackets, so a label X reads "[X]".
     */
    private val photoPlaceholder: String
        get() = SpannableStringBuilder("[")
            .append(ResourceUtils.getString(R.string.chatlib_privatemessage_chatlist_content_photo))
            .append("]").toString()

    private val audioPlaceholder: String
        get() = SpannableStringBuilder("[")
            .append(ResourceUtils.getString(R.string.chatlib_privatemessage_chatlist_content_audio))
            .append("]").toString()

    private val linkPlaceholder: String
        get() = SpannableStringBuilder("[")
            .append(ResourceUtils.getString(R.string.chatlib_privatemessage_chatlist_content_link))
            .append("]").toString()

    private val collabPlaceholder: String
        get() = SpannableStringBuilder("[")
            .append(ResourceUtils.getString(R.string.chatlib_privatemessage_chatlist_content_collab))
            .append("]").toString()

    /**
     * These colors are read once when the object is initialized and are the default colors for
     * buildSpannable.
     */
    private val tagNormalColor = ResourceUtils.getColor(R.color.tag_normal_text)
    private val tagPressedColor = ResourceUtils.getColor(R.color.tag_pressed_text)

    /**
     * Resolves the splash screen class by name at run time; when the class is absent it prints the
     * stack trace and returns null.
     */
    fun getSplashActivityClass(): Class<*>? {
        return try {
            Class.forName("com.lorrenia.quasato.activity.SplashActivity")
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * PRIVATE maps to "chat" and GROUP to "group_invite"; null and every other type give an empty
     * string.
     */
    fun getConversationTypeName(conversationType: Conversation.ConversationType?): String {
        if (conversationType == null) {
            return ""
        }
        return when (conversationType) {
            Conversation.ConversationType.PRIVATE -> "chat"
            Conversation.ConversationType.GROUP -> "group_invite"
            else -> ""
        }
    }

    /**
     * Reverses getConversationTypeName, except that any other code, including an empty one, falls
     * back to PRIVATE.
     */
    fun parseConversationType(type: String): Conversation.ConversationType {
        return when (type) {
            "chat" -> Conversation.ConversationType.PRIVATE
            "group_invite" -> Conversation.ConversationType.GROUP
            else -> Conversation.ConversationType.PRIVATE
        }
    }

    /**
     * In a private chat the other party is the sender, so the sender id is returned; in a group
     * the conversation target id is returned. A null message or any other type gives null.
     */
    fun getMessageTargetId(message: Message?): String? {
        var targetId: String? = null
        val conversationType = message?.conversationType
        if (Conversation.ConversationType.PRIVATE == conversationType) {
            targetId = message?.senderUserId
        } else if (Conversation.ConversationType.GROUP == conversationType) {
            targetId = message?.targetId
        }
        return targetId
    }

    /**
     * Integer division splits the time: 3,725,000 ms gives 1 h, 2 min and 5 s and prints 1:02:05,
     * while 65,000 ms has no hours and prints 1:05.
     */
    fun formatDuration(millis: Int): String {
        val formatBuilder = StringBuilder()
        val formatter = Formatter(formatBuilder, Locale.getDefault())
        val seconds = millis / 1000 % 60
        val minutes = millis / 1000 / 60 % 60
        val hours = millis / 1000 / 3600

        formatBuilder.setLength(0)

        val timeStr = if (hours > 0) {
            formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
        } else {
            formatter.format("%d:%02d", minutes, seconds).toString()
        }
        return timeStr
    }

    /**
     * Text and notification messages preview their own text, or an empty string when it is null.
     * Image, voice, collab and the three share types show bracketed placeholders, and any other
     * content shows the unsupported string.
     */
    fun getContentPreview(content: MessageContent?): String {
        if (content == null) {
            return ""
        } else if (content is TextMessage) {
            return content.content ?: ""
        } else if (content is ImageMessage) {
            return photoPlaceholder
        } else if (content is VoiceMessage) {
            return audioPlaceholder
        } else if (content is SharePostMessage) {
            return linkPlaceholder
        } else if (content is InviteCollabMessage) {
            return collabPlaceholder
        } else if (content is InformationNotificationMessage) {
            return  content.message ?: ""
        }else if (content is CustomShareMessage) {
            return linkPlaceholder
        } else if (content is PostShareMessage) {
            return linkPlaceholder
        }
        return ResourceUtils.getString(R.string.chatlib_chatbox_unsupported)
    }

    /**
     * A draft may be stored as JSON with a text field or as plain text; if parsing throws, the raw
     * string is used. Null or empty text gives null; otherwise the text follows a bracketed draft
     * tag in the draft color.
     */
    fun getDraftText(draft: String?): CharSequence? {
        val text = try {
            GsonUtils.getGson().fromJson(draft, DraftText::class.java).text
        } catch (e: Exception) {
            // Not a JSON draft: keep the raw text
            draft
        }
        if (text.isNullOrEmpty()) {
            return null;
        }

        val tag = "[${ResourceUtils.getString(R.string.chatlib_draft)}]"
        return StringUtils.buildTagSpannable(tag, tag, R.color.chatlib_draft_color).append(text)
    }

    /**
     * Gives "name:preview"; with no user info or name the result starts with the colon, e.g.
     * ":[X]" for a photo labeled X.
     */
    fun getSenderPreview(content: MessageContent?): String {
        if (content == null) return ""
        val sender: String = content.userInfo?.name ?: ""
        return "$sender:${getContentPreview(content)}"
    }

    /**
     * A voice counts as current when its uri string equals the shared VoicePlayer's url.
     * isVoicePlaying also needs the player to be playing, so a paused current voice gives false.
     */
    fun isCurrentVoice(model: SentVoiceDelegate.VoiceMessageModel): Boolean {
        return model.uri.toString() == VoicePlayer.getInstance().url
    }

    fun isVoicePlaying(model: SentVoiceDelegate.VoiceMessageModel): Boolean {
        return isCurrentVoice(model) && VoicePlayer.getInstance().isPlaying
    }

    /**
     * Normalizes the IM id to an app user id, then opens that user's profile.
     */
    fun openChatWithImId(context: Context, imId: String) {
        val uid = ChatIdUtils.normalizeEaseUserId(imId)
        openUserProfile(context, uid)
    }

    fun openUserProfile(context: Context, userId: String) {
        UrlRouter.openUrlForResult(context, DeepLinks.BUILDER.getProfileInfoUrl(userId))
    }

    /**
     * A null context or uri does nothing; otherwise the uri opens in the image viewer.
     */
    fun openUri(context: Context?, uri: Uri?) {
        if (context  == null || uri == null) {
            return
        }

        AppRouter.launchImageViewer(context, uri)
    }

    /**
     * Opens the system details page for this app's own package, addressed as a package: uri.
     */
    fun openAppSettings(context: Context) {
        val packageUri = Uri.fromParts("package", context.packageName, null)
        val appDetailIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        appDetailIntent.data = packageUri
        context.startActivity(appDetailIntent)
    }

    /**
     * Copies the profile fields into a new ChatUserBean; a null model gives null.
     */
    fun toChatUser(userModel: UserModel?): ChatUserBean? {
        return userModel?.let {
            val bean = ChatUserBean()
            bean.id = it.userID
            bean.isFollow = it.isFollowed
            bean.imId = it.imUserID
            bean.isVerified = it.isBlueVerify
            bean.verifiedInfo = it.verifiedInfo
            bean.profileImage = it.avatar
            bean.signature = it.signature
            bean.stageName = it.stageName
            bean
        }
    }

    fun openRecording(context: Context, recordingId: String) {
        UrlRouter.openUrlForResult(context, DeepLinks.BUILDER.getPlayRecordingWithCommentUrl(recordingId))
    }

    /**
     * Opens the join-collab deep link for the recording, for result, in the same way as
     * openRecording.
     */
    fun shareRecording(context: Context, recordingId: String) {
        UrlRouter.openUrlForResult(context, DeepLinks.BUILDER.getJoinCollabUrl(recordingId))
    }

    /**
     * Transfer the string content to hashTag Spannable string.
     */
    fun buildSpannable(context: Context?, string: String?, normalColorId: Int = tagNormalColor, pressColorId: Int = tagPressedColor): SpannableStringBuilder? {
        // Null text or a null context gives null; otherwise hashtags become spans that use the
        // given colors.
        return if (string != null && context != null) {
            AppRouter.replaceHashTagWithSpan(string, context, normalColorId, pressColorId)
        } else {
            null
        }
    }

    fun getConversationKey(convo: Conversation?): String {
        return if(convo != null) {
            buildConversationKey(convo.conversationType, convo.targetId)
        } else {
            ""
        }
    }

    /**
     * The key is the type name followed directly by the target id, with no separator. A null type
     * or an empty target id gives an empty key, as does a null conversation in getConversationKey.
     */
    fun buildConversationKey(type: Conversation.ConversationType?, targetId: String): String {
        return if (type != null && !TextUtils.isEmpty(targetId)) {
            type.getName() + targetId
        } else {
            ""
        }
    }

    /**
     * A null or empty code gives an empty key; an unknown non-empty code counts as PRIVATE through
     * parseConversationType.
     */
    fun getConversationKeyFromId(convoType: String?, targetId: String): String {
        if (convoType.isNullOrEmpty()) return ""
        return buildConversationKey(parseConversationType(convoType), targetId)
    }
}
