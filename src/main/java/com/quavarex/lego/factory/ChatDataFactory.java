package com.quavarex.lego.factory;

import com.quavarex.lego.ModelFactory;
import com.lorrenia.chatlib.header.InboxHeaderCells.InboxHeaderModel;
import com.lorrenia.chatlib.chat.adapter.AvatarCells.AvatarModel;
import com.lorrenia.chatlib.chat.adapter.InviteAdapter.InviteModel;
import com.lorrenia.chatlib.chat.adapter.MemberAdapter.MemberModel;
import com.lorrenia.chatlib.chat.adapter.RemoveMemberAdapter.RemoveMemberModel;
import com.lorrenia.chatlib.chat.adapter.RequestCells.RequestMessageModel;
import com.lorrenia.chatlib.chat.adapter.groupinfo.GroupDetailCells.GroupDetailHolder;
import com.lorrenia.chatlib.chat.adapter.groupinfo.UserInfoCells.ChatUserInfo;
import com.lorrenia.chatlib.chat.adapter.sharepost.HeaderCells.HeaderModel;
import com.lorrenia.chatlib.chat.adapter.sharepost.ReceivedSharePostCells.ReceivedSharePostModel;
import com.lorrenia.chatlib.chat.adapter.sharepost.SentSharePostCells.SentSharePostModel;
import com.lorrenia.chatlib.chat.adapter.sharepost.ShareBundleCells.ShareBundleModel;
import com.lorrenia.chatlib.chat.adapter.share.CustomShareCells.ReceivedCustomShareModel;
import com.lorrenia.chatlib.chat.adapter.share.MediaShareCells.MediaShareModel;
import com.lorrenia.chatlib.chat.adapter.share.PostShareCells.ReceivedPostShareModel;
import com.lorrenia.chatlib.chat.adapter.share.SentCustomShareCells.SentCustomShareModel;
import com.lorrenia.chatlib.chat.adapter.share.SentPostShareCells.SentPostShareModel;
import com.lorrenia.chatlib.chat.adapter.share.ShareCardCells.ShareCardModel;
import com.lorrenia.chatlib.chat.adapter.share.ShareLinkCells.ShareLinkModel;
import com.lorrenia.chatlib.chat.adapter.share.VideoShareCells.VideoShareModel;
import com.lorrenia.chatlib.chat.adapter.notice.NotificationCells.NotificationModel;
import com.lorrenia.chatlib.chat.adapter.notice.StatusCells.StatusMessageModel;
import com.lorrenia.chatlib.chat.adapter.notice.TimeDividerCells.TimeDividerModel;
import com.lorrenia.chatlib.chat.adapter.cell.GroupTitleCells.GroupTitleModel;
import com.lorrenia.chatlib.chat.adapter.cell.MessageCellAdapter.MessageCellModel;
import com.lorrenia.chatlib.chat.adapter.cell.SelectImageAdapter.SelectImageModel;
import com.lorrenia.chatlib.chat.adapter.cell.SelectTextAdapter.SelectTextModel;
import com.lorrenia.chatlib.chat.adapter2.ChatFunctionAdapter.FunctionModel;
import com.lorrenia.chatlib.chat.image.ImageMessageCell.ImageMessageData;
import com.lorrenia.chatlib.chat.adapter.image.RecvImageCells.RecvImageModel;
import com.lorrenia.chatlib.chat.image.SelectImageCell.SelectImageData;
import com.lorrenia.chatlib.chat.adapter.image.SentImageCells.SentImageModel;
import com.lorrenia.chatlib.chat.voicecell.SelectVoiceAdapter.SelectVoiceModel;
import com.lorrenia.chatlib.chat.voicecell.SelectVoiceDelegate.SelectVoiceItem;
import com.lorrenia.chatlib.chat.voicecell.SentVoiceDelegate.SentVoiceItem;
import com.lorrenia.chatlib.chat.voicecell.SentVoiceDelegate.VoiceMessageModel;
import com.lorrenia.chatlib.chat.voicecell.VoiceAdapter.VoiceModel;
import com.lorrenia.chatlib.chat.model.MessageModel;
import com.lorrenia.chatlib.chat.model.SelectMessageModel;
import com.lorrenia.chatlib.create.ChatUserIntroWithCheckComponent;
import com.lorrenia.chatlib.create.CreateConversationComponent;
import com.lorrenia.chatlib.inbox.InboxConversationComponent.ConversationModel;
import com.lorrenia.chatlib.inbox.InboxStrangerComponent.StrangerModel;
import com.lorrenia.chatlib.request.ChatRequestComponent.ChatRequestModel;
import com.lorrenia.chatlib.request.GroupInviteComponent.GroupInviteModel;

import java.lang.reflect.Array;
import java.util.List;

/**
 * Key, equality and hash helpers for the chat list models.
 */
public final class ChatDataFactory implements ModelFactory {

    /** Model classes handled by this helper. */
    @Override
    public Class[] getSupportedClasses() {
        // The order of this list has no meaning for the lookups below, which all test exact class
        // equality. A listed class with no matching branch in a method gets that method's
        // fallback: a null key, plain equals, or a hash of -1.
        return new Class[] {
                InviteModel.class,
                                GroupDetailHolder.class,
                                SentImageModel.class,
                                VideoShareModel.class,
                                MediaShareModel.class,
                                MemberModel.class,
                                SelectTextModel.class,
                                ConversationModel.class,
                                MessageModel.class,
                                FunctionModel.class,
                                ChatRequestModel.class,
                                RequestMessageModel.class,
                                ReceivedCustomShareModel.class,
                                ShareLinkModel.class,
                                ChatUserIntroWithCheckComponent.Model.class,
                                TimeDividerModel.class,
                                SentCustomShareModel.class,
                                NotificationModel.class,
                                StrangerModel.class,
                                VoiceMessageModel.class,
                                ImageMessageData.class,
                                SelectVoiceItem.class,
                                RecvImageModel.class,
                                ReceivedPostShareModel.class,
                                ShareCardModel.class,
                                ReceivedSharePostModel.class,
                                CreateConversationComponent.Model.class,
                                AvatarModel.class,
                                ChatUserInfo.class,
                                MessageCellModel.class,
                                VoiceModel.class,
                                SentPostShareModel.class,
                                StatusMessageModel.class,
                                SelectMessageModel.class,
                                SelectImageModel.class,
                                SentSharePostModel.class,
                                GroupTitleModel.class,
                                HeaderModel.class,
                                SelectImageData.class,
                                SentVoiceItem.class,
                                InboxHeaderModel.class,
                                ShareBundleModel.class,
                                SelectVoiceModel.class,
                                RemoveMemberModel.class,
                                GroupInviteModel.class
        };
    }

    /** Returns the key of a model of the given class, or null for classes without one. */
    @Override
    public Object getFieldValue(Object o, Class clazz) {

        // Lookup matches clazz exactly, so branch order is free, and o must be a non-null instance
        // of clazz or the cast or the field read throws. Listed classes with no branch here get a
        // null key, as does any unlisted class. These include MessageModel, MemberModel,
        // InviteModel, VoiceMessageModel, MessageCellModel, SelectMessageModel and
        // RemoveMemberModel.
        if (SelectTextModel.class.equals(clazz)) {
            return ((SelectTextModel) o).id;
        }

        if (SelectImageModel.class.equals(clazz)) {
            return ((SelectImageModel) o).id;
        }

        if (GroupTitleModel.class.equals(clazz)) {
            return ((GroupTitleModel) o).id;
        }

        if (SentVoiceItem.class.equals(clazz)) {
            return ((SentVoiceItem) o).id;
        }

        if (SelectVoiceItem.class.equals(clazz)) {
            return ((SelectVoiceItem) o).id;
        }

        if (SelectVoiceModel.class.equals(clazz)) {
            return ((SelectVoiceModel) o).id;
        }

        if (VoiceModel.class.equals(clazz)) {
            return ((VoiceModel) o).id;
        }

        if (ImageMessageData.class.equals(clazz)) {
            return ((ImageMessageData) o).id;
        }

        if (SelectImageData.class.equals(clazz)) {
            return ((SelectImageData) o).id;
        }

        if (SentImageModel.class.equals(clazz)) {
            return ((SentImageModel) o).id;
        }

        if (RecvImageModel.class.equals(clazz)) {
            return ((RecvImageModel) o).id;
        }

        if (VideoShareModel.class.equals(clazz)) {
            return ((VideoShareModel) o).id;
        }

        if (MediaShareModel.class.equals(clazz)) {
            return ((MediaShareModel) o).id;
        }

        if (ReceivedPostShareModel.class.equals(clazz)) {
            return ((ReceivedPostShareModel) o).id;
        }

        if (ReceivedCustomShareModel.class.equals(clazz)) {
            return ((ReceivedCustomShareModel) o).id;
        }

        if (SentPostShareModel.class.equals(clazz)) {
            return ((SentPostShareModel) o).id;
        }

        if (SentCustomShareModel.class.equals(clazz)) {
            return ((SentCustomShareModel) o).id;
        }

        if (ShareCardModel.class.equals(clazz)) {
            return ((ShareCardModel) o).id;
        }

        if (ShareLinkModel.class.equals(clazz)) {
            return ((ShareLinkModel) o).id;
        }

        if (AvatarModel.class.equals(clazz)) {
            return ((AvatarModel) o).id;
        }

        if (GroupDetailHolder.class.equals(clazz)) {
            return ((GroupDetailHolder) o).id;
        }

        if (HeaderModel.class.equals(clazz)) {
            return ((HeaderModel) o).id;
        }

        if (ReceivedSharePostModel.class.equals(clazz)) {
            return ((ReceivedSharePostModel) o).id;
        }

        if (SentSharePostModel.class.equals(clazz)) {
            return ((SentSharePostModel) o).id;
        }

        if (ShareBundleModel.class.equals(clazz)) {
            return ((ShareBundleModel) o).id;
        }

        if (FunctionModel.class.equals(clazz)) {
            return ((FunctionModel) o).id;
        }

        if (StrangerModel.class.equals(clazz)) {
            return ((StrangerModel) o).id;
        }

        if (ConversationModel.class.equals(clazz)) {
            return ((ConversationModel) o).id;
        }

        if (ChatUserIntroWithCheckComponent.Model.class.equals(clazz)) {
            return ((ChatUserIntroWithCheckComponent.Model) o).id;
        }

        if (CreateConversationComponent.Model.class.equals(clazz)) {
            return ((CreateConversationComponent.Model) o).id;
        }

        // This branch never reads o, so it is the one that still returns a key when o is null.
        // Every InboxHeaderModel shares this one key, so any two of them count as the same item,
        // and only state shows a change.
        if (InboxHeaderModel.class.equals(clazz)) {
            // this model's key is a constant
            return "connection_state_index";
        }

        if (GroupInviteModel.class.equals(clazz)) {
            return ((GroupInviteModel) o).id;
        }

        if (ChatRequestModel.class.equals(clazz)) {
            return ((ChatRequestModel) o).id;
        }

        if (RequestMessageModel.class.equals(clazz)) {
            return ((RequestMessageModel) o).id;
        }

        if (ChatUserInfo.class.equals(clazz)) {
            return ((ChatUserInfo) o).id;
        }

        if (StatusMessageModel.class.equals(clazz)) {
            return ((StatusMessageModel) o).id;
        }

        if (NotificationModel.class.equals(clazz)) {
            return ((NotificationModel) o).id;
        }

        if (TimeDividerModel.class.equals(clazz)) {
            return ((TimeDividerModel) o).id;
        }

        return null;
    }

    /** Compares two values, going element by element into lists and arrays. */
    @Override
    public boolean deepEquals(Object o, Object o2) {
        // Identity comes first. It makes two nulls equal and skips all field work when an item is
        // compared with itself.
        if (o == o2) {
            return true;
        }
        // Exactly one side is null here, because both being null was already caught above.
        if (o == null || o2 == null) {
            return false;
        }
        // Classes must match exactly, not just be assignable. An ArrayList and a LinkedList
        // holding the same elements are unequal, and an instance of a subclass never equals one of
        // its parent. This check also makes the casts in the three-argument method safe here,
        // because o2 is known to have the same class as o.
        if (!o.getClass().equals(o2.getClass())) {
            return false;
        }
        // Lists are compared element by element through this same method, not through List.equals.
        // Nested lists and models inside a list therefore get the field-wise rules too. Two empty
        // lists of the same class are equal, and order counts: [x, y] differs from [y, x].
        if (o instanceof List) {
            List l1 = (List) o;
            List l2 = (List) o2;
            if (l1.size() != l2.size()) {
                return false;
            }
            int size = l1.size();
            for (int i = 0; i < size; i++) {
                if (!deepEquals(l1.get(i), l2.get(i))) {
                    return false;
                }
            }
            return true;
        } else if (o.getClass().isArray()) {
            int length1 = Array.getLength(o);
            int length2 = Array.getLength(o2);
            if (length1 != length2) {
                return false;
            }
            for (int i = 0; i < length1; i++) {
                if (!deepEquals(Array.get(o, i), Array.get(o2, i))) {
                    return false;
                }
            }
            return true;
        }
        // By this point both values are non-null and share one runtime class, which is the class
        // passed on for dispatch.
        return equalsByClass(o, o2, o.getClass());
    }

    /** Compares two models of the given class field by field; other classes use equals. */
    @Override
    public boolean equalsByClass(Object o, Object o2, Class clazz) {

        // Each branch casts both arguments to clazz, so a caller must pass two non-null instances
        // of exactly that class, as deepEquals does; a mismatch throws ClassCastException.
        // Branches test exact class equality, so their order does not matter, and a subclass of a
        // listed model gets no branch. The id that getFieldValue returns as the key is never
        // compared here. The key decides which item is which, and these fields decide whether its
        // content differs.
        if (InviteModel.class.equals(clazz)) {
            InviteModel m1 = (InviteModel) o;
            InviteModel m2 = (InviteModel) o2;
            // This one flag is the whole comparison, so two invites that differ in any other field
            // still compare equal.
            return m1.invited == m2.invited;
        }

        if (GroupDetailHolder.class.equals(clazz)) {
            GroupDetailHolder m1 = (GroupDetailHolder) o;
            GroupDetailHolder m2 = (GroupDetailHolder) o2;
            // detail goes through deepEquals, so a list or array there is compared element
            // by element. Its hash term uses detail.hashCode() instead.
            if (!deepEquals(m1.detail, m2.detail)) {
                return false;
            }
            return true;
        }

        if (SentImageModel.class.equals(clazz)) {
            SentImageModel m1 = (SentImageModel) o;
            SentImageModel m2 = (SentImageModel) o2;
            if (!deepEquals(m1.imageUrl, m2.imageUrl)) {
                return false;
            }
            if (!deepEquals(m1.localPath, m2.localPath)) {
                return false;
            }
            // width and height go through deepEquals and are null-checked in the hash, so
            // two nulls compare equal and a null against a value does not.
            if (!deepEquals(m1.width, m2.width)) {
                return false;
            }
            if (!deepEquals(m1.height, m2.height)) {
                return false;
            }
            if (!deepEquals(m1.status, m2.status)) {
                return false;
            }
            return true;
        }

        if (VideoShareModel.class.equals(clazz)) {
            VideoShareModel m1 = (VideoShareModel) o;
            VideoShareModel m2 = (VideoShareModel) o2;
            if (!deepEquals(m1.title, m2.title)) {
                return false;
            }
            if (!deepEquals(m1.content, m2.content)) {
                return false;
            }
            if (!deepEquals(m1.coverUrl, m2.coverUrl)) {
                return false;
            }
            // shareType and verified are compared with != rather than through deepEquals(...), so no null
            // handling applies to them.
            if (m1.shareType != m2.shareType) {
                return false;
            }
            if (!deepEquals(m1.linkUrl, m2.linkUrl)) {
                return false;
            }
            if (!deepEquals(m1.authorId, m2.authorId)) {
                return false;
            }
            if (!deepEquals(m1.authorName, m2.authorName)) {
                return false;
            }
            if (!deepEquals(m1.authorAvatar, m2.authorAvatar)) {
                return false;
            }
            if (m1.verified != m2.verified) {
                return false;
            }
            if (!deepEquals(m1.senderId, m2.senderId)) {
                return false;
            }
            if (!deepEquals(m1.senderAvatar, m2.senderAvatar)) {
                return false;
            }
            if (!deepEquals(m1.status, m2.status)) {
                return false;
            }
            return true;
        }

        if (MediaShareModel.class.equals(clazz)) {
            MediaShareModel m1 = (MediaShareModel) o;
            MediaShareModel m2 = (MediaShareModel) o2;
            if (!deepEquals(m1.title, m2.title)) {
                return false;
            }
            if (!deepEquals(m1.content, m2.content)) {
                return false;
            }
            if (!deepEquals(m1.coverUrl, m2.coverUrl)) {
                return false;
            }
            if (m1.showCover != m2.showCover) {
                return false;
            }
            if (!deepEquals(m1.linkUrl, m2.linkUrl)) {
                return false;
            }
            if (!deepEquals(m1.authorId, m2.authorId)) {
                return false;
            }
            if (!deepEquals(m1.authorName, m2.authorName)) {
                return false;
            }
            if (!deepEquals(m1.authorAvatar, m2.authorAvatar)) {
                return false;
            }
            if (m1.verified != m2.verified) {
                return false;
            }
            if (!deepEquals(m1.senderId, m2.senderId)) {
                return false;
            }
            if (!deepEquals(m1.senderAvatar, m2.senderAvatar)) {
                return false;
            }
            if (!deepEquals(m1.status, m2.status)) {
                return false;
            }
            return true;
        }

        if (MemberModel.class.equals(clazz)) {
            MemberModel m1 = (MemberModel) o;
            MemberModel m2 = (MemberModel) o2;
            if (!deepEquals(m1.userId, m2.userId)) {
                return false;
            }
            if (!deepEquals(m1.userName, m2.userName)) {
                return false;
            }
            if (!deepEquals(m1.avatar, m2.avatar)) {
                return false;
            }
            return true;
        }

        if (SelectTextModel.class.equals(clazz)) {
            SelectTextModel m1 = (SelectTextModel) o;
            SelectTextModel m2 = (SelectTextModel) o2;
            if (!deepEquals(m1.text, m2.text)) {
                return false;
            }
            return true;
        }

        if (ConversationModel.class.equals(clazz)) {
            ConversationModel m1 = (ConversationModel) o;
            ConversationModel m2 = (ConversationModel) o2;
            if (!deepEquals(m1.conversationId, m2.conversationId)) {
                return false;
            }
            if (!deepEquals(m1.title, m2.title)) {
                return false;
            }
            if (!deepEquals(m1.avatar, m2.avatar)) {
                return false;
            }
            if (!deepEquals(m1.lastMessage, m2.lastMessage)) {
                return false;
            }
            if (!deepEquals(m1.time, m2.time)) {
                return false;
            }
            if (!deepEquals(m1.draft, m2.draft)) {
                return false;
            }
            if (m1.muted != m2.muted) {
                return false;
            }
            if (m1.unreadCount != m2.unreadCount) {
                return false;
            }
            return true;
        }

        if (MessageModel.class.equals(clazz)) {
            MessageModel m1 = (MessageModel) o;
            MessageModel m2 = (MessageModel) o2;
            // messageId and messageTime are compared with != directly. isGroup goes through deepEquals(...)
            // and is null-checked in the hash, so in this model it can be null, unlike the isGroup
            // of ChatRequestModel.
            if (m1.messageId != m2.messageId) {
                return false;
            }
            if (m1.messageTime != m2.messageTime) {
                return false;
            }
            if (!deepEquals(m1.senderIMId, m2.senderIMId)) {
                return false;
            }
            if (!deepEquals(m1.senderName, m2.senderName)) {
                return false;
            }
            if (!deepEquals(m1.status, m2.status)) {
                return false;
            }
            if (!deepEquals(m1.userAvatar, m2.userAvatar)) {
                return false;
            }
            if (!deepEquals(m1.senderId, m2.senderId)) {
                return false;
            }
            if (!deepEquals(m1.targetId, m2.targetId)) {
                return false;
            }
            if (!deepEquals(m1.isGroup, m2.isGroup)) {
                return false;
            }
            if (!deepEquals(m1.conversationType, m2.conversationType)) {
                return false;
            }
            return true;
        }

        if (FunctionModel.class.equals(clazz)) {
            FunctionModel m1 = (FunctionModel) o;
            FunctionModel m2 = (FunctionModel) o2;
            if (!deepEquals(m1.icon, m2.icon)) {
                return false;
            }
            if (!deepEquals(m1.title, m2.title)) {
                return false;
            }
            return true;
        }

        if (ChatRequestModel.class.equals(clazz)) {
            ChatRequestModel m1 = (ChatRequestModel) o;
            ChatRequestModel m2 = (ChatRequestModel) o2;
            if (!deepEquals(m1.userId, m2.userId)) {
                return false;
            }
            if (m1.isGroup != m2.isGroup) {
                return false;
            }
            if (!deepEquals(m1.name, m2.name)) {
                return false;
            }
            if (!deepEquals(m1.avatar, m2.avatar)) {
                return false;
            }
            if (m1.time != m2.time) {
                return false;
            }
            if (!deepEquals(m1.message, m2.message)) {
                return false;
            }
            if (m1.unread != m2.unread) {
                return false;
            }
            if (!deepEquals(m1.conversationId, m2.conversationId)) {
                return false;
            }
            return true;
        }

        if (ReceivedCustomShareModel.class.equals(clazz)) {
            ReceivedCustomShareModel m1 = (ReceivedCustomShareModel) o;
            ReceivedCustomShareModel m2 = (ReceivedCustomShareModel) o2;
            if (!deepEquals(m1.title, m2.title)) {
                return false;
            }
            if (!deepEquals(m1.content, m2.content)) {
                return false;
            }
            if (!deepEquals(m1.coverUrl, m2.coverUrl)) {
                return false;
            }
            if (m1.showCover != m2.showCover) {
                return false;
            }
            if (!deepEquals(m1.linkUrl, m2.linkUrl)) {
                return false;
            }
            if (!deepEquals(m1.authorId, m2.authorId)) {
                return false;
            }
            if (!deepEquals(m1.authorName, m2.authorName)) {
                return false;
            }
            if (!deepEquals(m1.authorAvatar, m2.authorAvatar)) {
                return false;
            }
            if (m1.verified != m2.verified) {
                return false;
            }
            if (!deepEquals(m1.senderId, m2.senderId)) {
                return false;
            }
            if (!deepEquals(m1.senderAvatar, m2.senderAvatar)) {
                return false;
            }
            if (!deepEquals(m1.status, m2.status)) {
                return false;
            }
            return true;
        }

        if (ChatUserIntroWithCheckComponent.Model.class.equals(clazz)) {
            ChatUserIntroWithCheckComponent.Model m1 = (ChatUserIntroWithCheckComponent.Model) o;
            ChatUserIntroWithCheckComponent.Model m2 = (ChatUserIntroWithCheckComponent.Model) o2;
            if (!deepEquals(m1.userId, m2.userId)) {
                return false;
            }
            if (!deepEquals(m1.name, m2.name)) {
                return false;
            }
            if (!deepEquals(m1.avatar, m2.avatar)) {
                return false;
            }
            if (!deepEquals(m1.intro, m2.intro)) {
                return false;
            }
            if (m1.checked != m2.checked) {
                return false;
            }
            return true;
        }

        if (NotificationModel.class.equals(clazz)) {
            NotificationModel m1 = (NotificationModel) o;
            NotificationModel m2 = (NotificationModel) o2;
            if (!deepEquals(m1.title, m2.title)) {
                return false;
            }
            if (!deepEquals(m1.content, m2.content)) {
                return false;
            }
            if (!deepEquals(m1.icon, m2.icon)) {
                return false;
            }
            if (!deepEquals(m1.linkUrl, m2.linkUrl)) {
                return false;
            }
            return true;
        }

        if (StrangerModel.class.equals(clazz)) {
            StrangerModel m1 = (StrangerModel) o;
            StrangerModel m2 = (StrangerModel) o2;
            if (m1.hasUnread != m2.hasUnread) {
                return false;
            }
            if (!deepEquals(m1.title, m2.title)) {
                return false;
            }
            if (!deepEquals(m1.avatar, m2.avatar)) {
                return false;
            }
            if (!deepEquals(m1.content, m2.content)) {
                return false;
            }
            return true;
        }

        if (VoiceMessageModel.class.equals(clazz)) {
            VoiceMessageModel m1 = (VoiceMessageModel) o;
            VoiceMessageModel m2 = (VoiceMessageModel) o2;
            if (!deepEquals(m1.voiceUrl, m2.voiceUrl)) {
                return false;
            }
            if (m1.duration != m2.duration) {
                return false;
            }
            if (m1.progress != m2.progress) {
                return false;
            }
            if (m1.playing != m2.playing) {
                return false;
            }
            if (m1.fileSize != m2.fileSize) {
                return false;
            }
            if (!deepEquals(m1.localPath, m2.localPath)) {
                return false;
            }
            return true;
        }

        if (ImageMessageData.class.equals(clazz)) {
            ImageMessageData m1 = (ImageMessageData) o;
            ImageMessageData m2 = (ImageMessageData) o2;
            if (!deepEquals(m1.imageUrl, m2.imageUrl)) {
                return false;
            }
            if (!deepEquals(m1.localPath, m2.localPath)) {
                return false;
            }
            if (!deepEquals(m1.width, m2.width)) {
                return false;
            }
            if (!deepEquals(m1.height, m2.height)) {
                return false;
            }
            return true;
        }

        if (RecvImageModel.class.equals(clazz)) {
            RecvImageModel m1 = (RecvImageModel) o;
            RecvImageModel m2 = (RecvImageModel) o2;
            if (!deepEquals(m1.imageUrl, m2.imageUrl)) {
                return false;
            }
            if (!deepEquals(m1.localPath, m2.localPath)) {
                return false;
            }
            if (!deepEquals(m1.width, m2.width)) {
                return false;
            }
            if (!deepEquals(m1.height, m2.height)) {
                return false;
            }
            if (!deepEquals(m1.status, m2.status)) {
                return false;
            }
            return true;
        }

        if (ReceivedPostShareModel.class.equals(clazz)) {
            ReceivedPostShareModel m1 = (ReceivedPostShareModel) o;
            ReceivedPostShareModel m2 = (ReceivedPostShareModel) o2;
            if (!deepEquals(m1.title, m2.title)) {
                return false;
            }
            if (!deepEquals(m1.content, m2.content)) {
                return false;
            }
            if (!deepEquals(m1.coverUrl, m2.coverUrl)) {
                return false;
            }
            if (m1.shareType != m2.shareType) {
                return false;
            }
            if (!deepEquals(m1.linkUrl, m2.linkUrl)) {
                return false;
            }
            if (!deepEquals(m1.authorId, m2.authorId)) {
                return false;
            }
            if (!deepEquals(m1.authorName, m2.authorName)) {
                return false;
            }
            if (!deepEquals(m1.authorAvatar, m2.authorAvatar)) {
                return false;
            }
            if (m1.verified != m2.verified) {
                return false;
            }
            if (!deepEquals(m1.senderId, m2.senderId)) {
                return false;
            }
            if (!deepEquals(m1.senderAvatar, m2.senderAvatar)) {
                return false;
            }
            if (!deepEquals(m1.status, m2.status)) {
                return false;
            }
            return true;
        }

        // This is the rule for ChatUserIntroWithCheckComponent.Model with enabled added, and the
        // hash below adds a matching enabled term.
        if (CreateConversationComponent.Model.class.equals(clazz)) {
            CreateConversationComponent.Model m1 = (CreateConversationComponent.Model) o;
            CreateConversationComponent.Model m2 = (CreateConversationComponent.Model) o2;
            if (!deepEquals(m1.userId, m2.userId)) {
                return false;
            }
            if (!deepEquals(m1.name, m2.name)) {
                return false;
            }
            if (!deepEquals(m1.avatar, m2.avatar)) {
                return false;
            }
            if (!deepEquals(m1.intro, m2.intro)) {
                return false;
            }
            if (m1.checked != m2.checked) {
                return false;
            }
            if (m1.enabled != m2.enabled) {
                return false;
            }
            return true;
        }

        // Only the four family and role fields take part in this comparison and in the matching
        // hash.
        if (MessageCellModel.class.equals(clazz)) {
            MessageCellModel m1 = (MessageCellModel) o;
            MessageCellModel m2 = (MessageCellModel) o2;
            if (m1.isInFamilyChatGroup != m2.isInFamilyChatGroup) {
                return false;
            }
            if (!deepEquals(m1.roleName, m2.roleName)) {
                return false;
            }
            if (!deepEquals(m1.familyTitleName, m2.familyTitleName)) {
                return false;
            }
            if (!deepEquals(m1.familyId, m2.familyId)) {
                return false;
            }
            return true;
        }

        if (SelectMessageModel.class.equals(clazz)) {
            SelectMessageModel m1 = (SelectMessageModel) o;
            SelectMessageModel m2 = (SelectMessageModel) o2;
            // Only isSelected is compared, and this class has no key branch, so any other
            // difference between two such models is invisible here.
            return m1.isSelected == m2.isSelected;
        }

        if (SelectImageModel.class.equals(clazz)) {
            SelectImageModel m1 = (SelectImageModel) o;
            SelectImageModel m2 = (SelectImageModel) o2;
            if (!deepEquals(m1.image, m2.image)) {
                return false;
            }
            return true;
        }

        if (GroupTitleModel.class.equals(clazz)) {
            GroupTitleModel m1 = (GroupTitleModel) o;
            GroupTitleModel m2 = (GroupTitleModel) o2;
            if (m1.expanded != m2.expanded) {
                return false;
            }
            if (!deepEquals(m1.title, m2.title)) {
                return false;
            }
            if (!deepEquals(m1.subtitle, m2.subtitle)) {
                return false;
            }
            if (m1.showDivider != m2.showDivider) {
                return false;
            }
            return true;
        }

        if (SelectImageData.class.equals(clazz)) {
            SelectImageData m1 = (SelectImageData) o;
            SelectImageData m2 = (SelectImageData) o2;
            if (!deepEquals(m1.imageUrl, m2.imageUrl)) {
                return false;
            }
            if (!deepEquals(m1.localPath, m2.localPath)) {
                return false;
            }
            if (!deepEquals(m1.width, m2.width)) {
                return false;
            }
            if (!deepEquals(m1.height, m2.height)) {
                return false;
            }
            return true;
        }

        if (InboxHeaderModel.class.equals(clazz)) {
            InboxHeaderModel m1 = (InboxHeaderModel) o;
            InboxHeaderModel m2 = (InboxHeaderModel) o2;
            return m1.state == m2.state;
        }

        if (RemoveMemberModel.class.equals(clazz)) {
            RemoveMemberModel m1 = (RemoveMemberModel) o;
            RemoveMemberModel m2 = (RemoveMemberModel) o2;
            return m1.selected == m2.selected;
        }

        // These are the same fields, in the same order, as ChatRequestModel, with inviterName
        // added.
        if (GroupInviteModel.class.equals(clazz)) {
            GroupInviteModel m1 = (GroupInviteModel) o;
            GroupInviteModel m2 = (GroupInviteModel) o2;
            if (!deepEquals(m1.userId, m2.userId)) {
                return false;
            }
            if (m1.isGroup != m2.isGroup) {
                return false;
            }
            if (!deepEquals(m1.name, m2.name)) {
                return false;
            }
            if (!deepEquals(m1.avatar, m2.avatar)) {
                return false;
            }
            if (m1.time != m2.time) {
                return false;
            }
            if (!deepEquals(m1.message, m2.message)) {
                return false;
            }
            if (m1.unread != m2.unread) {
                return false;
            }
            if (!deepEquals(m1.conversationId, m2.conversationId)) {
                return false;
            }
            if (!deepEquals(m1.inviterName, m2.inviterName)) {
                return false;
            }
            return true;
        }

        // This is the fallback for every class without a branch above: Strings, boxed numbers and
        // booleans, and the listed models that have no field rule. Field comparisons such as
        // deepEquals(m1.title, m2.title) end here too. Called directly, o must be non-null, or this line
        // throws NullPointerException.
        return o.equals(o2);
    }

    /** Hash of a value; 0 for null. */
    @Override
    public double hashCodeOf(Object o) {
        // Only the top-level class is looked up. Lists and arrays are not walked, so they reach
        // the -1 fallback in hashCodeByClass whatever they contain, even though the equality check walks them.
        if (o == null) {
            return 0;
        }
        return hashCodeByClass(o, o.getClass());
    }

    /** Hash of a model of the given class; -1 for classes not handled here. */
    @Override
    public double hashCodeByClass(Object o, Class clazz) {
        // Each hash is a plain sum held in a double. Field order therefore has no effect, and
        // String hash codes are added without int wraparound: a dozen terms of up to 2^31 each
        // stay far below 2^53, where doubles stop being exact. The terms mirror the fields
        // compared in equalsByClass. A field added to a comparison there needs a
        // matching term here, so that models which compare equal keep equal hashes.
        double hash = 0;
        // Returning 0 for null here matches hashCodeOf, so a null value hashes the same by either
        // path.
        if (o == null) {
            return hash;
        }

        if (MessageCellModel.class.equals(clazz)) {
            MessageCellModel m = (MessageCellModel) o;
            // The same constants are used in every branch below. True adds 2335, false adds 1214
            // and a null reference adds 12345. Example: isInFamilyChatGroup true with all three
            // strings null gives 2335 + 3 × 12345 = 39370.
            hash += m.isInFamilyChatGroup?2335: 1214;
            hash += m.roleName == null ? 12345 : m.roleName.hashCode();
            hash += m.familyTitleName == null ? 12345 : m.familyTitleName.hashCode();
            hash += m.familyId == null ? 12345 : m.familyId.hashCode();
            return hash;
        }

        if (SelectTextModel.class.equals(clazz)) {
            SelectTextModel m = (SelectTextModel) o;
            hash += m.text == null ? 12345 : m.text.hashCode();
            return hash;
        }

        if (SelectImageModel.class.equals(clazz)) {
            SelectImageModel m = (SelectImageModel) o;
            hash += m.image == null ? 12345 : m.image.hashCode();
            return hash;
        }

        if (GroupTitleModel.class.equals(clazz)) {
            GroupTitleModel m = (GroupTitleModel) o;
            // As a worked example, expanded true, title and subtitle null and showDivider false
            // give 2335 + 12345 + 12345 + 1214 = 28239. Swapping the two flags gives the same
            // 28239, and only the field comparison separates the two models.
            hash += m.expanded?2335: 1214;
            hash += m.title == null ? 12345 : m.title.hashCode();
            hash += m.subtitle == null ? 12345 : m.subtitle.hashCode();
            hash += m.showDivider?2335: 1214;
            return hash;
        }

        if (VoiceMessageModel.class.equals(clazz)) {
            VoiceMessageModel m = (VoiceMessageModel) o;
            hash += m.voiceUrl == null ? 12345 : m.voiceUrl.hashCode();
            // The 1000L factor makes the multiplication run in long or wider arithmetic before the
            // result joins the double sum; duration 3 adds 3000.
            hash += m.duration * 1000L;
            hash += m.progress * 1000;
            hash += m.playing?2335: 1214;
            hash += m.fileSize * 1000L;
            hash += m.localPath == null ? 12345 : m.localPath.hashCode();
            return hash;
        }

        if (ImageMessageData.class.equals(clazz)) {
            ImageMessageData m = (ImageMessageData) o;
            hash += m.imageUrl == null ? 12345 : m.imageUrl.hashCode();
            hash += m.localPath == null ? 12345 : m.localPath.hashCode();
            hash += m.width == null ? 12345 : m.width.hashCode();
            hash += m.height == null ? 12345 : m.height.hashCode();
            return hash;
        }

        if (SelectImageData.class.equals(clazz)) {
            SelectImageData m = (SelectImageData) o;
            hash += m.imageUrl == null ? 12345 : m.imageUrl.hashCode();
            hash += m.localPath == null ? 12345 : m.localPath.hashCode();
            hash += m.width == null ? 12345 : m.width.hashCode();
            hash += m.height == null ? 12345 : m.height.hashCode();
            return hash;
        }

        if (SentImageModel.class.equals(clazz)) {
            SentImageModel m = (SentImageModel) o;
            hash += m.imageUrl == null ? 12345 : m.imageUrl.hashCode();
            hash += m.localPath == null ? 12345 : m.localPath.hashCode();
            hash += m.width == null ? 12345 : m.width.hashCode();
            hash += m.height == null ? 12345 : m.height.hashCode();
            hash += m.status == null ? 12345 : m.status.hashCode();
            return hash;
        }

        if (RecvImageModel.class.equals(clazz)) {
            RecvImageModel m = (RecvImageModel) o;
            hash += m.imageUrl == null ? 12345 : m.imageUrl.hashCode();
            hash += m.localPath == null ? 12345 : m.localPath.hashCode();
            hash += m.width == null ? 12345 : m.width.hashCode();
            hash += m.height == null ? 12345 : m.height.hashCode();
            hash += m.status == null ? 12345 : m.status.hashCode();
            return hash;
        }

        if (VideoShareModel.class.equals(clazz)) {
            VideoShareModel m = (VideoShareModel) o;
            hash += m.title == null ? 12345 : m.title.hashCode();
            hash += m.content == null ? 12345 : m.content.hashCode();
            hash += m.coverUrl == null ? 12345 : m.coverUrl.hashCode();
            hash += m.shareType * 1000;
            hash += m.linkUrl == null ? 12345 : m.linkUrl.hashCode();
            hash += m.authorId == null ? 12345 : m.authorId.hashCode();
            hash += m.authorName == null ? 12345 : m.authorName.hashCode();
            hash += m.authorAvatar == null ? 12345 : m.authorAvatar.hashCode();
            hash += m.verified?2335: 1214;
            hash += m.senderId == null ? 12345 : m.senderId.hashCode();
            hash += m.senderAvatar == null ? 12345 : m.senderAvatar.hashCode();
            hash += m.status == null ? 12345 : m.status.hashCode();
            return hash;
        }

        if (MediaShareModel.class.equals(clazz)) {
            MediaShareModel m = (MediaShareModel) o;
            hash += m.title == null ? 12345 : m.title.hashCode();
            hash += m.content == null ? 12345 : m.content.hashCode();
            hash += m.coverUrl == null ? 12345 : m.coverUrl.hashCode();
            hash += m.showCover?2335: 1214;
            hash += m.linkUrl == null ? 12345 : m.linkUrl.hashCode();
            hash += m.authorId == null ? 12345 : m.authorId.hashCode();
            hash += m.authorName == null ? 12345 : m.authorName.hashCode();
            hash += m.authorAvatar == null ? 12345 : m.authorAvatar.hashCode();
            hash += m.verified?2335: 1214;
            hash += m.senderId == null ? 12345 : m.senderId.hashCode();
            hash += m.senderAvatar == null ? 12345 : m.senderAvatar.hashCode();
            hash += m.status == null ? 12345 : m.status.hashCode();
            return hash;
        }

        if (ReceivedPostShareModel.class.equals(clazz)) {
            ReceivedPostShareModel m = (ReceivedPostShareModel) o;
            hash += m.title == null ? 12345 : m.title.hashCode();
            hash += m.content == null ? 12345 : m.content.hashCode();
            hash += m.coverUrl == null ? 12345 : m.coverUrl.hashCode();
            hash += m.shareType * 1000;
            hash += m.linkUrl == null ? 12345 : m.linkUrl.hashCode();
            hash += m.authorId == null ? 12345 : m.authorId.hashCode();
            hash += m.authorName == null ? 12345 : m.authorName.hashCode();
            hash += m.authorAvatar == null ? 12345 : m.authorAvatar.hashCode();
            hash += m.verified?2335: 1214;
            hash += m.senderId == null ? 12345 : m.senderId.hashCode();
            hash += m.senderAvatar == null ? 12345 : m.senderAvatar.hashCode();
            hash += m.status == null ? 12345 : m.status.hashCode();
            return hash;
        }

        if (ReceivedCustomShareModel.class.equals(clazz)) {
            ReceivedCustomShareModel m = (ReceivedCustomShareModel) o;
            hash += m.title == null ? 12345 : m.title.hashCode();
            hash += m.content == null ? 12345 : m.content.hashCode();
            hash += m.coverUrl == null ? 12345 : m.coverUrl.hashCode();
            hash += m.showCover?2335: 1214;
            hash += m.linkUrl == null ? 12345 : m.linkUrl.hashCode();
            hash += m.authorId == null ? 12345 : m.authorId.hashCode();
            hash += m.authorName == null ? 12345 : m.authorName.hashCode();
            hash += m.authorAvatar == null ? 12345 : m.authorAvatar.hashCode();
            hash += m.verified?2335: 1214;
            hash += m.senderId == null ? 12345 : m.senderId.hashCode();
            hash += m.senderAvatar == null ? 12345 : m.senderAvatar.hashCode();
            hash += m.status == null ? 12345 : m.status.hashCode();
            return hash;
        }

        if (InviteModel.class.equals(clazz)) {
            InviteModel m = (InviteModel) o;
            hash += m.invited?2335: 1214;
            return hash;
        }

        if (MemberModel.class.equals(clazz)) {
            MemberModel m = (MemberModel) o;
            hash += m.userId == null ? 12345 : m.userId.hashCode();
            hash += m.userName == null ? 12345 : m.userName.hashCode();
            hash += m.avatar == null ? 12345 : m.avatar.hashCode();
            return hash;
        }

        if (RemoveMemberModel.class.equals(clazz)) {
            RemoveMemberModel m = (RemoveMemberModel) o;
            hash += m.selected?2335: 1214;
            return hash;
        }

        if (GroupDetailHolder.class.equals(clazz)) {
            GroupDetailHolder m = (GroupDetailHolder) o;
            hash += m.detail == null ? 12345 : m.detail.hashCode();
            return hash;
        }

        if (FunctionModel.class.equals(clazz)) {
            FunctionModel m = (FunctionModel) o;
            hash += m.icon == null ? 12345 : m.icon.hashCode();
            hash += m.title == null ? 12345 : m.title.hashCode();
            return hash;
        }

        if (MessageModel.class.equals(clazz)) {
            MessageModel m = (MessageModel) o;
            // messageId is scaled by an int 1000 and messageTime by a long 1000; messageId 5 adds
            // 5000.
            hash += m.messageId * 1000;
            hash += m.messageTime * 1000L;
            hash += m.senderIMId == null ? 12345 : m.senderIMId.hashCode();
            hash += m.senderName == null ? 12345 : m.senderName.hashCode();
            hash += m.status == null ? 12345 : m.status.hashCode();
            hash += m.userAvatar == null ? 12345 : m.userAvatar.hashCode();
            hash += m.senderId == null ? 12345 : m.senderId.hashCode();
            hash += m.targetId == null ? 12345 : m.targetId.hashCode();
            hash += m.isGroup == null ? 12345 : m.isGroup.hashCode();
            hash += m.conversationType == null ? 12345 : m.conversationType.hashCode();
            return hash;
        }

        if (SelectMessageModel.class.equals(clazz)) {
            SelectMessageModel m = (SelectMessageModel) o;
            hash += m.isSelected?2335: 1214;
            return hash;
        }

        if (StrangerModel.class.equals(clazz)) {
            StrangerModel m = (StrangerModel) o;
            hash += m.hasUnread?2335: 1214;
            hash += m.title == null ? 12345 : m.title.hashCode();
            hash += m.avatar == null ? 12345 : m.avatar.hashCode();
            hash += m.content == null ? 12345 : m.content.hashCode();
            return hash;
        }

        if (ConversationModel.class.equals(clazz)) {
            ConversationModel m = (ConversationModel) o;
            hash += m.conversationId == null ? 12345 : m.conversationId.hashCode();
            hash += m.title == null ? 12345 : m.title.hashCode();
            hash += m.avatar == null ? 12345 : m.avatar.hashCode();
            hash += m.lastMessage == null ? 12345 : m.lastMessage.hashCode();
            hash += m.time == null ? 12345 : m.time.hashCode();
            hash += m.draft == null ? 12345 : m.draft.hashCode();
            hash += m.muted?2335: 1214;
            // unreadCount is scaled by 1000, so 4 unread adds 4000 and a change in the count moves
            // the hash by a multiple of 1000.
            hash += m.unreadCount * 1000;
            return hash;
        }

        if (ChatUserIntroWithCheckComponent.Model.class.equals(clazz)) {
            ChatUserIntroWithCheckComponent.Model m = (ChatUserIntroWithCheckComponent.Model) o;
            hash += m.userId == null ? 12345 : m.userId.hashCode();
            hash += m.name == null ? 12345 : m.name.hashCode();
            hash += m.avatar == null ? 12345 : m.avatar.hashCode();
            hash += m.intro == null ? 12345 : m.intro.hashCode();
            hash += m.checked?2335: 1214;
            return hash;
        }

        if (CreateConversationComponent.Model.class.equals(clazz)) {
            CreateConversationComponent.Model m = (CreateConversationComponent.Model) o;
            hash += m.userId == null ? 12345 : m.userId.hashCode();
            hash += m.name == null ? 12345 : m.name.hashCode();
            hash += m.avatar == null ? 12345 : m.avatar.hashCode();
            hash += m.intro == null ? 12345 : m.intro.hashCode();
            hash += m.checked?2335: 1214;
            hash += m.enabled?2335: 1214;
            return hash;
        }

        if (InboxHeaderModel.class.equals(clazz)) {
            InboxHeaderModel m = (InboxHeaderModel) o;
            // The hash is state × 1000 alone; state 2 gives 2000.0. Because the key is a constant,
            // this one field is all that distinguishes one header's content from another's.
            hash += m.state * 1000;
            return hash;
        }

        if (GroupInviteModel.class.equals(clazz)) {
            GroupInviteModel m = (GroupInviteModel) o;
            hash += m.userId == null ? 12345 : m.userId.hashCode();
            hash += m.isGroup?2335: 1214;
            hash += m.name == null ? 12345 : m.name.hashCode();
            hash += m.avatar == null ? 12345 : m.avatar.hashCode();
            // time uses a long factor, so time 2 adds 2000. Apart from the inviterName term, this
            // branch matches the ChatRequestModel branch term for term.
            hash += m.time * 1000L;
            hash += m.message == null ? 12345 : m.message.hashCode();
            hash += m.unread?2335: 1214;
            hash += m.conversationId == null ? 12345 : m.conversationId.hashCode();
            hash += m.inviterName == null ? 12345 : m.inviterName.hashCode();
            return hash;
        }

        if (ChatRequestModel.class.equals(clazz)) {
            ChatRequestModel m = (ChatRequestModel) o;
            hash += m.userId == null ? 12345 : m.userId.hashCode();
            hash += m.isGroup?2335: 1214;
            hash += m.name == null ? 12345 : m.name.hashCode();
            hash += m.avatar == null ? 12345 : m.avatar.hashCode();
            hash += m.time * 1000L;
            hash += m.message == null ? 12345 : m.message.hashCode();
            hash += m.unread?2335: 1214;
            hash += m.conversationId == null ? 12345 : m.conversationId.hashCode();
            return hash;
        }

        if (NotificationModel.class.equals(clazz)) {
            NotificationModel m = (NotificationModel) o;
            hash += m.title == null ? 12345 : m.title.hashCode();
            hash += m.content == null ? 12345 : m.content.hashCode();
            hash += m.icon == null ? 12345 : m.icon.hashCode();
            hash += m.linkUrl == null ? 12345 : m.linkUrl.hashCode();
            return hash;
        }

        // Every class without a branch here hashes to -1, all alike. That includes String, boxed
        // values, lists, arrays, and the classes that getSupportedClasses() lists but that have no hash branch, such
        // as ShareLinkModel or TimeDividerModel. Only the equality check can tell such values
        // apart. The -1 also differs from the 0 returned for null.
        return -1;
    }
}
