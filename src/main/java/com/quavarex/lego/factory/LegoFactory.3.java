package com.quavarex.lego.factory;
import com.quavarex.lego.ModelFactory;
import com.lorrenia.quasato.detail.adapter.TweetExhibitAdapter;
import com.lorrenia.quasato.detail.adapter.TopicAdapter;
import com.lorrenia.quasato.detail.adapter.ExhibitVideoBinder;
import com.lorrenia.quasato.detail.adapter.AudioExhibitAdapter;
import com.lorrenia.quasato.detail.adapter.CommentAdapter;
import com.lorrenia.quasato.detail.adapter.CommentTitleAdapter;
import com.lorrenia.quasato.detail.adapter.ExhibitEmptyComponent;
import com.lorrenia.quasato.hastagvideo.model.HashtagSummaryViewModel;
import com.lorrenia.quasato.message.model.GeneralMessageModel;
import com.lorrenia.quasato.message.model.base.BaseModel;
import com.lorrenia.quasato.message.model.base.BaseTweetImageMessageModel;
import com.lorrenia.quasato.message.model.base.BaseTweetMessageModel;
import com.lorrenia.quasato.message.model.base.CommentTemplateMessageModel;
import com.lorrenia.quasato.message.model.base.ImageModel;
import com.lorrenia.quasato.message.model.base.MultiUserTemplateMessageModel;
import com.lorrenia.quasato.message.model.base.VocalTemplateMessageModel;
import com.lorrenia.quasato.message.model.follow.AskFollowerVotesModel;
import com.lorrenia.quasato.message.model.follow.AskVotesAgainModel;
import com.lorrenia.quasato.message.model.follow.EnterBestSoloModel;
import com.lorrenia.quasato.message.model.follow.EnterGiftRankingModel;
import com.lorrenia.quasato.message.model.follow.EnterShareRankingModel;
import com.lorrenia.quasato.message.model.follow.EnterStarRankingModel;
import com.lorrenia.quasato.message.model.follow.FollowUserModel;
import com.lorrenia.quasato.message.model.follow.LikeRecordImageModel;
import com.lorrenia.quasato.message.model.follow.LikeRecordMultiImageModel;
import com.lorrenia.quasato.message.model.follow.MultiGiftModel;
import com.lorrenia.quasato.message.model.follow.NewRecordModel;
import com.lorrenia.quasato.message.model.follow.PostCollaborationModel;
import com.lorrenia.quasato.message.model.follow.PostRecordCommentModel;
import com.lorrenia.quasato.message.model.follow.PraiseRecordCommentModel;
import com.lorrenia.quasato.message.model.follow.ReplyCommentAggregationModel;
import com.lorrenia.quasato.message.model.follow.ReplyRecordCommentModel;
import com.lorrenia.quasato.message.model.follow.RepostRecordModel;
import com.lorrenia.quasato.message.model.follow.SingleGiftModel;
import com.lorrenia.quasato.message.model.follow.StarCollabModel;
import com.lorrenia.quasato.message.model.me.AskVoterProgressModel;
import com.lorrenia.quasato.message.model.me.AskVoterStartModel;
import com.lorrenia.quasato.message.model.me.CommentPraisedModel;
import com.lorrenia.quasato.message.model.me.CommentRepliedModel;
import com.lorrenia.quasato.message.model.me.FriendShareRecordingModel;
import com.lorrenia.quasato.message.model.me.InvitedCollaborationModel;
import com.lorrenia.quasato.message.model.me.MentionedByFriendModel;
import com.lorrenia.quasato.message.model.me.MultiFollowAggregationModel;
import com.lorrenia.quasato.message.model.me.NewFansModel;
import com.lorrenia.quasato.message.model.me.NewLikeModel;
import com.lorrenia.quasato.message.model.me.ReceiveGiftAggregationModel;
import com.lorrenia.quasato.message.model.me.ReceiveGiftModel;
import com.lorrenia.quasato.message.model.me.RecommendFacebookModel;
import com.lorrenia.quasato.message.model.me.RecommendFollowModel;
import com.lorrenia.quasato.message.model.me.RecommendPymkModel;
import com.lorrenia.quasato.message.model.me.RecordingCommentedModel;
import com.lorrenia.quasato.message.model.me.RecordingSharedModel;
import com.lorrenia.quasato.message.model.me.RelivePushModel;
import com.lorrenia.quasato.message.model.me.ReliveShareModel;
import com.lorrenia.quasato.message.model.me.SingleFollowAggregationModel;
import com.lorrenia.quasato.message.model.me.UserJoinCollaborationModel;
import com.lorrenia.quasato.message.model.rank.RecordingOnTheListModel;
import com.lorrenia.quasato.message.model.system.FreeGiftModel;
import com.lorrenia.quasato.message.model.system.SongOnTrendingModel;
import com.lorrenia.quasato.message.model.system.SystemCommonModel;
import com.lorrenia.quasato.message.model.system.SystemEnterBestSoloModel;
import com.lorrenia.quasato.message.model.system.SystemEnterGiftRankingModel;
import com.lorrenia.quasato.message.model.system.SystemEnterShareRankingModel;
import com.lorrenia.quasato.message.model.system.SystemEnterSongTopModel;
import com.lorrenia.quasato.message.model.system.SystemEnterStarRankingModel;
import com.lorrenia.quasato.message.model.top.MessageKtvModel;
import com.lorrenia.quasato.message.model.top.MessageLiveModel;
import com.lorrenia.quasato.message.model.visitor.VisitorHeadModel;
import com.lorrenia.quasato.playmanager.ui.model.PlayListItemViewModel;
import com.lorrenia.quasato.share.component.CheckableFriendComponent;
import com.lorrenia.quasato.share.component.ShareCellComponent;
import com.lorrenia.quasato.share.ShareIconComponent;
import com.lorrenia.quasato.share.ShareTypeComponent;
import com.lorrenia.quasato.share.ui.ShareActionAdapter;
import com.lorrenia.quasato.share.component.vocal.StickyTitleComponent;
import com.lorrenia.quasato.sing.adapter.ArtistSortItemBinder;
import com.lorrenia.quasato.sing.adapter.HorizontalLabelBinder;
import com.lorrenia.quasato.sing.adapter.LabelItemBinder;
import com.lorrenia.quasato.sing.adapter.LetterItemBinder;
import com.lorrenia.quasato.sing.adapter.PopularCategoriesBinder;
import com.lorrenia.quasato.sing.adapter.SongCategoriesItemBinder;
import com.lorrenia.quasato.sing.adapter.SongCategoryItemBinder;
import com.lorrenia.quasato.sing.adapter.VerticalLabelBinder;
import com.lorrenia.quasato.sing.adapter.SingCommonSongDelegate;
import com.lorrenia.quasato.sing.adapter.TagLabelDelegate;
import com.lorrenia.quasato.sing.adapter.ArtistLabelDelegate;
import com.lorrenia.quasato.sing.adapter.PopularSingerDelegate;
import com.lorrenia.quasato.sing.adapter.SingerListDelegate;
import com.lorrenia.quasato.sing.adapter.SingSongComponent;
import com.lorrenia.quasato.trend.adapter3.TrendConnectAdapter;
import com.lorrenia.quasato.trend.banner.BannerDelegate;
import com.lorrenia.quasato.trend.bean.MomentsHeaderCountViewModel;
import com.lorrenia.quasato.trend.bean.TrendBaseTweetViewModel;
import com.lorrenia.quasato.trend.bean.TrendGuideViewModel;
import com.lorrenia.quasato.trend.bean.TrendHotTopicViewModel;
import com.lorrenia.quasato.trend.bean.TrendLiveRecommendViewModel;
import com.lorrenia.quasato.trend.bean.TrendNearByRecordingViewModel;
import com.lorrenia.quasato.trend.bean.TrendNearByUserViewModel;
import com.lorrenia.quasato.trend.bean.TrendPYMKVerticalViewModel;
import com.lorrenia.quasato.trend.bean.TrendPYMKViewModel;
import com.lorrenia.quasato.trend.bean.TrendRecordingPublishBarViewModel;
import com.lorrenia.quasato.trend.bean.TrendRecordingViewModel;
import com.lorrenia.quasato.trend.bean.TrendSplitViewModel;
import com.lorrenia.quasato.trend.bean.TrendTabLabelViewModel;
import com.lorrenia.quasato.trend.bean.TrendTweetImageViewModel;
import com.lorrenia.quasato.trend.bean.TrendTweetMusicViewModel;
import com.lorrenia.quasato.trend.bean.TrendTweetPublishBarViewModel;
import com.lorrenia.quasato.trend.bean.TrendTweetVideoViewModel;
import com.lorrenia.quasato.trend.subpage.billboard.BillboardItemModel;
import com.lorrenia.quasato.guide.stars.VideoStarsGuideAdapter;
import com.lorrenia.quasato.contentclassify.category.ui.item.EntranceItemDelegate;
import com.lorrenia.quasato.contentclassify.category.ui.item.TagDetailDelegate;
import com.lorrenia.quasato.contentclassify.topic.rank.TopicRankComponent;
import com.lorrenia.quasato.contentclassify.topic.search.adapter.CategoryAdapter;
import com.lorrenia.quasato.contentclassify.topic.search.adapter.TopicSearchAdapter;
import com.lorrenia.quasato.lofter.composer.image.ImageListModel;
import com.lorrenia.quasato.lofter.post.adapter2.StickerAdapter;
import com.lorrenia.quasato.magicad.PlayDetailAdItemProvider;
import com.lorrenia.quasato.playdetail.adapter2.PlayDetailDelegate;
import com.lorrenia.quasato.playdetail.adapter2.PlayDetailFooterDelegate;
import com.lorrenia.quasato.profile.blocklist.BlockedUserDelegate;
import com.lorrenia.quasato.profile.RecommendUserComponent;
import com.lorrenia.quasato.profile.rank.UserRankRecordingBinder;
import com.lorrenia.quasato.publish.edit.location.HideLocationAdapter;
import com.lorrenia.quasato.publish.edit.location.LocationAdapter;
import com.lorrenia.quasato.message.adapter.notice.FamilyMessageDelegate;
import com.lorrenia.quasato.message.adapter.PymkTitleAdapter;
import com.lorrenia.quasato.chat.post.SendPostAdapter;
import com.lorrenia.quasato.test.avatar.AvatarDelegate;
import com.lorrenia.quasato.magicad.AdItemDelegate;
import com.lorrenia.quasato.magicad.MagicAdDelegate;

import java.lang.reflect.Array;
import java.util.List;

/**
 * Gives value equality for the model types listed in equalFields, and hashing through computeHash.
 * Every comparison ends either in a per-type field list below or in the objects' own equals().
 * Adding a field to a model changes nothing here unless a matching check is added to that type's
 * branch.
 */
public final class LegoFactory implements ModelFactory {


    /**
     * This is the entry point for deep comparison. It handles identity, null, class mismatch,
     * lists and arrays itself, then hands single objects to equalFields. It recurses into list
     * elements, array elements and, through equalFields, object fields. Nested models are
     * therefore compared by the same rules all the way down.
     */
    @Override
    public boolean equalValues(Object o1, Object o2) {
        // The same reference, including both null, is equal without reading any field. So if one
        // instance is mutated in place and then compared against itself, the change is invisible.
        if (o1 == o2) {
            return true;
        }
        // Exactly one side null is unequal; both null was already caught above. This check also
        // keeps getClass() below from being called on null.
        if (o1 == null || o2 == null) {
            return false;
        }

        // Runtime classes must match exactly; being assignable is not enough. This check is what
        // lets equalFields cast o2 to o1's class without a ClassCastException. Some results:
        // Integer 1 against Long 1 is false here. int[]{3, 4} against long[]{3, 4} is false. Two
        // lists with the same elements but different List implementation classes are false before
        // any element is read.
        if (!o1.getClass().equals(o2.getClass())) {
            return false;
        }

        // Lists are compared element by element in index order, each pair through equalValues, so
        // [a, b] and [b, a] differ. Two empty lists of the same class are equal. The list's own
        // equals() is never called on this path.
        if (o1 instanceof List) {
            List arr1 = (List) o1;
            List arr2 = (List) o2;

            // A size mismatch returns false before any element is read. For example, sizes 3 and 4
            // return false with no recursion.
            if (arr1.size() != arr2.size()) {
                return false;
            }
            // len is read once, so both lists must keep their size for the whole walk; get(i) is
            // called for every index below the size read here.
            for (int i = 0, len = arr1.size(); i < len; i++) {
                // Each pair goes through the full rules again. A null element matches only a null
                // element at the same index, and nested lists are walked the same way.
                if (!equalValues(arr1.get(i), arr2.get(i))) {
                    return false;
                }
            }
            return true;
        }
        // Arrays are reached only when o1 is not a List. Array.getLength and Array.get work for
        // both object and primitive arrays; primitive elements come back boxed. So int[]{1, 2}
        // against int[]{1, 2} compares Integer to Integer and ends in Integer.equals through the
        // fallback in equalFields.
        if (o1.getClass().isArray()) {
            int len = Array.getLength(o1);
            // Length mismatch returns false before any element is boxed or compared.
            if (len != Array.getLength(o2)) {
                return false;
            }
            for (int i = 0; i < len; i++) {
                // Boxed primitive elements reach equalFields, find no branch and use the boxed
                // type's equals(). Object elements get the same deep comparison as list elements.
                if (!equalValues(Array.get(o1, i), Array.get(o2, i))) {
                    return false;
                }
            }
            return true;
        }

        // Anything that is neither a List nor an array is compared by fields, keyed on o1's
        // runtime class. The class check above guarantees o2 has the same class. Sets, maps and
        // other non-List collections are not walked element by element here; they end in their own
        // equals().
        return equalFields(o1, o2, o1.getClass());
    }

    // Compares the tracked fields of known model types; any other type falls back to equals().
    @Override
    public boolean equalFields(Object o1, Object o2, Class clazz) {

        // Branches match on exact class equality, not instanceof. An instance of a subclass of a
        // listed type does not take its parent's branch; it falls through to equals() unless it
        // has a branch of its own. No branch calls another, so a parent's fields are never
        // rechecked inside a child's branch. Each cast assumes o1 and o2 are both instances of
        // clazz. equalValues guarantees that, but a direct caller passing anything else gets a
        // ClassCastException. Within a branch only the listed fields count: a field not named in
        // its branch can differ and the two objects still compare equal.
        if (CommentRepliedModel.class.equals(clazz)) {
            CommentRepliedModel csrc = (CommentRepliedModel) o1;
            CommentRepliedModel cdst = (CommentRepliedModel) o2;

            if (!equalValues(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (!equalValues(csrc.commentContent, cdst.commentContent)) {
                return false;
            }
        }
        else if (TrendRecordingViewModel.class.equals(clazz)) {
            // Nested models such as recording, user, song and contest recurse through equalValues.
            // Each is compared by its own branch if its class has one, otherwise by its equals().
            // isShowed and isShared are part of equality, so flipping either one alone makes two
            // otherwise identical items differ.
            TrendRecordingViewModel csrc = (TrendRecordingViewModel) o1;
            TrendRecordingViewModel cdst = (TrendRecordingViewModel) o2;

            // Every check in a branch must pass. Their order only decides how soon the first
            // difference returns false; it never changes the result.
            if (!equalValues(csrc.recording, cdst.recording)) {
                return false;
            }
            if (!equalValues(csrc.user, cdst.user)) {
                return false;
            }
            if (!equalValues(csrc.song, cdst.song)) {
                return false;
            }
            if (!equalValues(csrc.sharedByUserModel, cdst.sharedByUserModel)) {
                return false;
            }
            if (!equalValues(csrc.invitedUserModel, cdst.invitedUserModel)) {
                return false;
            }
            if (!equalValues(csrc.contest, cdst.contest)) {
                return false;
            }
            if (!equalValues(csrc.starModel, cdst.starModel)) {
                return false;
            }
            if (!equalValues(csrc.usherModel, cdst.usherModel)) {
                return false;
            }
            if (csrc.singSongRank != cdst.singSongRank) {
                return false;
            }
            if (!equalValues(csrc.rankTags, cdst.rankTags)) {
                return false;
            }
            if (!equalValues(csrc.rankTagInfo, cdst.rankTagInfo)) {
                return false;
            }
            if (!equalValues(csrc.userShared, cdst.userShared)) {
                return false;
            }
            if (csrc.isShowed != cdst.isShowed) {
                return false;
            }
            if (csrc.isShared != cdst.isShared) {
                return false;
            }
            if (!equalValues(csrc.containerType, cdst.containerType)) {
                return false;
            }
        }
        else if (SingleGiftModel.class.equals(clazz)) {
            SingleGiftModel csrc = (SingleGiftModel) o1;
            SingleGiftModel cdst = (SingleGiftModel) o2;

            if (!equalValues(csrc.recordingName, cdst.recordingName)) {
                return false;
            }
            if (!equalValues(csrc.giftInfoModels, cdst.giftInfoModels)) {
                return false;
            }
            if (!equalValues(csrc.userModels, cdst.userModels)) {
                return false;
            }
        }
        else if (PopularCategoriesBinder.SingCategoriesModel.class.equals(clazz)) {
            PopularCategoriesBinder.SingCategoriesModel csrc = (PopularCategoriesBinder.SingCategoriesModel) o1;
            PopularCategoriesBinder.SingCategoriesModel cdst = (PopularCategoriesBinder.SingCategoriesModel) o2;

            if (!equalValues(csrc.singCategoriesBean, cdst.singCategoriesBean)) {
                return false;
            }
        }
        else if (ImageListModel.ImageItem.class.equals(clazz)) {
            // Only imageType, imageWidth and imageHeight are compared. Two items with equal type
            // and equal dimensions count as equal regardless of any other field they carry.
            ImageListModel.ImageItem csrc = (ImageListModel.ImageItem) o1;
            ImageListModel.ImageItem cdst = (ImageListModel.ImageItem) o2;

            if (csrc.imageType != cdst.imageType) {
                return false;
            }
            if (csrc.imageWidth != cdst.imageWidth) {
                return false;
            }
            if (csrc.imageHeight != cdst.imageHeight) {
                return false;
            }
        }
        else if (TopicAdapter.TopicModel2.class.equals(clazz)) {
            TopicAdapter.TopicModel2 csrc = (TopicAdapter.TopicModel2) o1;
            TopicAdapter.TopicModel2 cdst = (TopicAdapter.TopicModel2) o2;

            if (!equalValues(csrc.name, cdst.name)) {
                return false;
            }
            if (!equalValues(csrc.linkUrl, cdst.linkUrl)) {
                return false;
            }
            if (csrc.type != cdst.type) {
                return false;
            }
        }
        else if (RecordingOnTheListModel.class.equals(clazz)) {
            RecordingOnTheListModel csrc = (RecordingOnTheListModel) o1;
            RecordingOnTheListModel cdst = (RecordingOnTheListModel) o2;

            if (!equalValues(csrc.redirectUrl, cdst.redirectUrl)) {
                return false;
            }
            if (!equalValues(csrc.content, cdst.content)) {
                return false;
            }
            if (!equalValues(csrc.recordingTagList, cdst.recordingTagList)) {
                return false;
            }
            if (!equalValues(csrc.recordingId, cdst.recordingId)) {
                return false;
            }
            if (!equalValues(csrc.recordingCover, cdst.recordingCover)) {
                return false;
            }
            if (!equalValues(csrc.songName, cdst.songName)) {
                return false;
            }
            if (!equalValues(csrc.songId, cdst.songId)) {
                return false;
            }
            if (!equalValues(csrc.userId, cdst.userId)) {
                return false;
            }
            if (!equalValues(csrc.userName, cdst.userName)) {
                return false;
            }
        }
        else if (TweetExhibitAdapter.TweetModel.class.equals(clazz)) {
            // Only follow state, like state and the three counters are compared; other fields may
            // differ without making the models unequal. The AudioExhibitModel and
            // ExhibitVideoBinder.VideoModel branches follow the same pattern under their own field
            // names.
            TweetExhibitAdapter.TweetModel csrc = (TweetExhibitAdapter.TweetModel) o1;
            TweetExhibitAdapter.TweetModel cdst = (TweetExhibitAdapter.TweetModel) o2;

            if (csrc.followState != cdst.followState) {
                return false;
            }
            if (csrc.liked != cdst.liked) {
                return false;
            }
            if (csrc.commentCount != cdst.commentCount) {
                return false;
            }
            if (csrc.repostCount != cdst.repostCount) {
                return false;
            }
            if (csrc.shareCount != cdst.shareCount) {
                return false;
            }
        }
        else if (ShareTypeComponent.Model.class.equals(clazz)) {
            ShareTypeComponent.Model csrc = (ShareTypeComponent.Model) o1;
            ShareTypeComponent.Model cdst = (ShareTypeComponent.Model) o2;

            if (csrc.type != cdst.type) {
                return false;
            }
            if (csrc.icon != cdst.icon) {
                return false;
            }
        }
        else if (ArtistSortItemBinder.ArtistModel.class.equals(clazz)) {
            ArtistSortItemBinder.ArtistModel csrc = (ArtistSortItemBinder.ArtistModel) o1;
            ArtistSortItemBinder.ArtistModel cdst = (ArtistSortItemBinder.ArtistModel) o2;

            if (!equalValues(csrc.artist, cdst.artist)) {
                return false;
            }
        }
        else if (PlayDetailDelegate.PlayDetailModel.class.equals(clazz)) {
            PlayDetailDelegate.PlayDetailModel csrc = (PlayDetailDelegate.PlayDetailModel) o1;
            PlayDetailDelegate.PlayDetailModel cdst = (PlayDetailDelegate.PlayDetailModel) o2;

            if (!equalValues(csrc.content, cdst.content)) {
                return false;
            }
        }
        else if (NewFansModel.class.equals(clazz)) {
            NewFansModel csrc = (NewFansModel) o1;
            NewFansModel cdst = (NewFansModel) o2;

            if (!equalValues(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (csrc.isFollow != cdst.isFollow) {
                return false;
            }
        }
        else if (TrendLiveRecommendViewModel.class.equals(clazz)) {
            TrendLiveRecommendViewModel csrc = (TrendLiveRecommendViewModel) o1;
            TrendLiveRecommendViewModel cdst = (TrendLiveRecommendViewModel) o2;

            if (!equalValues(csrc.livePartyList, cdst.livePartyList)) {
                return false;
            }
        }
        else if (MultiUserTemplateMessageModel.class.equals(clazz)) {
            MultiUserTemplateMessageModel csrc = (MultiUserTemplateMessageModel) o1;
            MultiUserTemplateMessageModel cdst = (MultiUserTemplateMessageModel) o2;

            if (!equalValues(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (csrc.totalUserNum != cdst.totalUserNum) {
                return false;
            }
        }
        else if (MultiFollowAggregationModel.class.equals(clazz)) {
            // Identical field list to MultiUserTemplateMessageModel's branch, kept separately
            // because of exact-class matching.
            MultiFollowAggregationModel csrc = (MultiFollowAggregationModel) o1;
            MultiFollowAggregationModel cdst = (MultiFollowAggregationModel) o2;

            if (!equalValues(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (csrc.totalUserNum != cdst.totalUserNum) {
                return false;
            }
        }
        else if (PlayDetailAdItemProvider.PlayDetailAdModel.class.equals(clazz)) {
            // payload is compared through equalValues, so the outcome depends on payload's runtime
            // class: its own branch here if it has one, else its equals(). The MagicAdModel and
            // AdItemModel branches compare payload the same way.
            PlayDetailAdItemProvider.PlayDetailAdModel csrc = (PlayDetailAdItemProvider.PlayDetailAdModel) o1;
            PlayDetailAdItemProvider.PlayDetailAdModel cdst = (PlayDetailAdItemProvider.PlayDetailAdModel) o2;

            if (!equalValues(csrc.payload, cdst.payload)) {
                return false;
            }
        }
        else if (MagicAdDelegate.MagicAdModel.class.equals(clazz)) {
            MagicAdDelegate.MagicAdModel csrc = (MagicAdDelegate.MagicAdModel) o1;
            MagicAdDelegate.MagicAdModel cdst = (MagicAdDelegate.MagicAdModel) o2;

            if (!equalValues(csrc.payload, cdst.payload)) {
                return false;
            }
        }
        else if (StarCollabModel.class.equals(clazz)) {
            StarCollabModel csrc = (StarCollabModel) o1;
            StarCollabModel cdst = (StarCollabModel) o2;

            if (!equalValues(csrc.recordingId, cdst.recordingId)) {
                return false;
            }
            if (!equalValues(csrc.recordingName, cdst.recordingName)) {
                return false;
            }
            if (!equalValues(csrc.userModels, cdst.userModels)) {
                return false;
            }
        }
        else if (CheckableFriendComponent.CheckableFriendItem.class.equals(clazz)) {
            // checked and isGroup are compared with !=. Toggling a friend's checkbox makes the
            // item differ from a copy taken before the toggle.
            CheckableFriendComponent.CheckableFriendItem csrc = (CheckableFriendComponent.CheckableFriendItem) o1;
            CheckableFriendComponent.CheckableFriendItem cdst = (CheckableFriendComponent.CheckableFriendItem) o2;

            if (!equalValues(csrc.name, cdst.name)) {
                return false;
            }
            if (!equalValues(csrc.avatar, cdst.avatar)) {
                return false;
            }
            if (csrc.checked != cdst.checked) {
                return false;
            }
            if (csrc.isGroup != cdst.isGroup) {
                return false;
            }
        }
        else if (SystemEnterBestSoloModel.class.equals(clazz)) {
            SystemEnterBestSoloModel csrc = (SystemEnterBestSoloModel) o1;
            SystemEnterBestSoloModel cdst = (SystemEnterBestSoloModel) o2;

            if (!equalValues(csrc.recordingName, cdst.recordingName)) {
                return false;
            }
        }
        else if (ReliveShareModel.class.equals(clazz)) {
            ReliveShareModel csrc = (ReliveShareModel) o1;
            ReliveShareModel cdst = (ReliveShareModel) o2;

            if (!equalValues(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (csrc.coverNum != cdst.coverNum) {
                return false;
            }
        }
        else if (FamilyMessageDelegate.FamilyApplication.class.equals(clazz)) {
            // updateTime is part of equality, so the same familyId and type with a newer
            // updateTime compares unequal.
            FamilyMessageDelegate.FamilyApplication csrc = (FamilyMessageDelegate.FamilyApplication) o1;
            FamilyMessageDelegate.FamilyApplication cdst = (FamilyMessageDelegate.FamilyApplication) o2;

            if (!equalValues(csrc.updateTime, cdst.updateTime)) {
                return false;
            }
            if (!equalValues(csrc.familyId, cdst.familyId)) {
                return false;
            }
            if (!equalValues(csrc.type, cdst.type)) {
                return false;
            }
        }
        else if (SystemEnterStarRankingModel.class.equals(clazz)) {
            SystemEnterStarRankingModel csrc = (SystemEnterStarRankingModel) o1;
            SystemEnterStarRankingModel cdst = (SystemEnterStarRankingModel) o2;

            if (csrc.rankingNum != cdst.rankingNum) {
                return false;
            }
        }
        else if (PlayListItemViewModel.class.equals(clazz)) {
            PlayListItemViewModel csrc = (PlayListItemViewModel) o1;
            PlayListItemViewModel cdst = (PlayListItemViewModel) o2;

            if (!equalValues(csrc.mediaSrcEntity, cdst.mediaSrcEntity)) {
                return false;
            }
        }
        else if (BlockedUserDelegate.Model.class.equals(clazz)) {
            BlockedUserDelegate.Model csrc = (BlockedUserDelegate.Model) o1;
            BlockedUserDelegate.Model cdst = (BlockedUserDelegate.Model) o2;

            if (!equalValues(csrc.profileImage, cdst.profileImage)) {
                return false;
            }
            if (!equalValues(csrc.stageName, cdst.stageName)) {
                return false;
            }
            if (!equalValues(csrc.verifiedInfo, cdst.verifiedInfo)) {
                return false;
            }
            if (csrc.vipLevel != cdst.vipLevel) {
                return false;
            }
        }
        else if (StickyTitleComponent.StickyTitleItem.class.equals(clazz)) {
            StickyTitleComponent.StickyTitleItem csrc = (StickyTitleComponent.StickyTitleItem) o1;
            StickyTitleComponent.StickyTitleItem cdst = (StickyTitleComponent.StickyTitleItem) o2;

            if (!equalValues(csrc.extra, cdst.extra)) {
                return false;
            }
        }
        else if (CommentTemplateMessageModel.class.equals(clazz)) {
            CommentTemplateMessageModel csrc = (CommentTemplateMessageModel) o1;
            CommentTemplateMessageModel cdst = (CommentTemplateMessageModel) o2;

            if (!equalValues(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (!equalValues(csrc.comment, cdst.comment)) {
                return false;
            }
        }
        else if (TagLabelDelegate.LabelModel.class.equals(clazz)) {
            TagLabelDelegate.LabelModel csrc = (TagLabelDelegate.LabelModel) o1;
            TagLabelDelegate.LabelModel cdst = (TagLabelDelegate.LabelModel) o2;

            if (!equalValues(csrc.label, cdst.label)) {
                return false;
            }
        }
        else if (PopularSingerDelegate.SingerModel.class.equals(clazz)) {
            PopularSingerDelegate.SingerModel csrc = (PopularSingerDelegate.SingerModel) o1;
            PopularSingerDelegate.SingerModel cdst = (PopularSingerDelegate.SingerModel) o2;

            if (!equalValues(csrc.artist, cdst.artist)) {
                return false;
            }
        }
        else if (EnterShareRankingModel.class.equals(clazz)) {
            EnterShareRankingModel csrc = (EnterShareRankingModel) o1;
            EnterShareRankingModel cdst = (EnterShareRankingModel) o2;

            if (csrc.rankingNum != cdst.rankingNum) {
                return false;
            }
            if (!equalValues(csrc.recordingName, cdst.recordingName)) {
                return false;
            }
            if (!equalValues(csrc.actionUrl, cdst.actionUrl)) {
                return false;
            }
        }
        else if (NewRecordModel.class.equals(clazz)) {
            NewRecordModel csrc = (NewRecordModel) o1;
            NewRecordModel cdst = (NewRecordModel) o2;

            if (!equalValues(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (!equalValues(csrc.recordingName, cdst.recordingName)) {
                return false;
            }
        }
        else if (RecommendFacebookModel.class.equals(clazz)) {
            RecommendFacebookModel csrc = (RecommendFacebookModel) o1;
            RecommendFacebookModel cdst = (RecommendFacebookModel) o2;

            if (!equalValues(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (!equalValues(csrc.recommendUserModels, cdst.recommendUserModels)) {
                return false;
            }
            if (csrc.isFollow != cdst.isFollow) {
                return false;
            }
        }
        else if (TrendTweetPublishBarViewModel.class.equals(clazz)) {
            // draftId, state and progress are compared with !=, so every progress update makes the
            // bar unequal to its previous copy. cover goes through equalValues and its null and
            // class checks.
            TrendTweetPublishBarViewModel csrc = (TrendTweetPublishBarViewModel) o1;
            TrendTweetPublishBarViewModel cdst = (TrendTweetPublishBarViewModel) o2;

            if (csrc.draftId != cdst.draftId) {
                return false;
            }
            if (csrc.state != cdst.state) {
                return false;
            }
            if (!equalValues(csrc.cover, cdst.cover)) {
                return false;
            }
            if (csrc.progress != cdst.progress) {
                return false;
            }
        }
        else if (VideoStarsGuideAdapter.VideoStarModel.class.equals(clazz)) {
            // position is part of equality, so the same star at another index compares unequal.
            // isSolo and the two URLs go through equalValues, while count, enabled and position
            // use !=.
            VideoStarsGuideAdapter.VideoStarModel csrc = (VideoStarsGuideAdapter.VideoStarModel) o1;
            VideoStarsGuideAdapter.VideoStarModel cdst = (VideoStarsGuideAdapter.VideoStarModel) o2;

            if (!equalValues(csrc.imageUrl, cdst.imageUrl)) {
                return false;
            }
            if (!equalValues(csrc.isSolo, cdst.isSolo)) {
                return false;
            }
            if (csrc.count != cdst.count) {
                return false;
            }
            if (csrc.enabled != cdst.enabled) {
                return false;
            }
            if (csrc.position != cdst.position) {
                return false;
            }
            if (!equalValues(csrc.avatarUrl, cdst.avatarUrl)) {
                return false;
            }
        }
        else if (AvatarDelegate.AvatarModel2.class.equals(clazz)) {
            AvatarDelegate.AvatarModel2 csrc = (AvatarDelegate.AvatarModel2) o1;
            AvatarDelegate.AvatarModel2 cdst = (AvatarDelegate.AvatarModel2) o2;

            if (csrc.heightInPx != cdst.heightInPx) {
                return false;
            }
            if (!equalValues(csrc.decorationId, cdst.decorationId)) {
                return false;
            }
            if (!equalValues(csrc.verifiedInfoModel, cdst.verifiedInfoModel)) {
                return false;
            }
        }
        else if (AskVoterStartModel.class.equals(clazz)) {
            AskVoterStartModel csrc = (AskVoterStartModel) o1;
            AskVoterStartModel cdst = (AskVoterStartModel) o2;

            if (!equalValues(csrc.content, cdst.content)) {
                return false;
            }
            if (!equalValues(csrc.actionUrl, cdst.actionUrl)) {
                return false;
            }
        }
        else if (TrendRecordingPublishBarViewModel.class.equals(clazz)) {
            // Same as the tweet publish bar branch minus draftId: state, cover and progress, with
            // every progress step counting as a difference.
            TrendRecordingPublishBarViewModel csrc = (TrendRecordingPublishBarViewModel) o1;
            TrendRecordingPublishBarViewModel cdst = (TrendRecordingPublishBarViewModel) o2;

            if (csrc.state != cdst.state) {
                return false;
            }
            if (!equalValues(csrc.cover, cdst.cover)) {
                return false;
            }
            if (csrc.progress != cdst.progress) {
                return false;
            }
        }
        else if (LikeRecordImageModel.class.equals(clazz)) {
            LikeRecordImageModel csrc = (LikeRecordImageModel) o1;
            LikeRecordImageModel cdst = (LikeRecordImageModel) o2;

            if (!equalValues(csrc.recordingName, cdst.recordingName)) {
                return false;
            }
            if (!equalValues(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (!equalValues(csrc.objectList, cdst.objectList)) {
                return false;
            }
        }
        else if (PostCollaborationModel.class.equals(clazz)) {
            PostCollaborationModel csrc = (PostCollaborationModel) o1;
            PostCollaborationModel cdst = (PostCollaborationModel) o2;

            if (!equalValues(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (!equalValues(csrc.recordingName, cdst.recordingName)) {
                return false;
            }
        }
        else if (MessageLiveModel.class.equals(clazz)) {
            MessageLiveModel csrc = (MessageLiveModel) o1;
            MessageLiveModel cdst = (MessageLiveModel) o2;

            if (!equalValues(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (!equalValues(csrc.actionUrl, cdst.actionUrl)) {
                return false;
            }
            if (!equalValues(csrc.content, cdst.content)) {
                return false;
            }
        }
        else if (AudioExhibitAdapter.AudioExhibitModel.class.equals(clazz)) {
            AudioExhibitAdapter.AudioExhibitModel csrc = (AudioExhibitAdapter.AudioExhibitModel) o1;
            AudioExhibitAdapter.AudioExhibitModel cdst = (AudioExhibitAdapter.AudioExhibitModel) o2;

            if (csrc.followState != cdst.followState) {
                return false;
            }
            if (csrc.liked != cdst.liked) {
                return false;
            }
            if (csrc.commentCount != cdst.commentCount) {
                return false;
            }
            if (csrc.repostCount != cdst.repostCount) {
                return false;
            }
            if (csrc.shareCount != cdst.shareCount) {
                return false;
            }
        }
        else if (MomentsHeaderCountViewModel.class.equals(clazz)) {
            MomentsHeaderCountViewModel csrc = (MomentsHeaderCountViewModel) o1;
            MomentsHeaderCountViewModel cdst = (MomentsHeaderCountViewModel) o2;

            if (csrc.totalCount != cdst.totalCount) {
                return false;
            }
            if (csrc.isSupportSearch != cdst.isSupportSearch) {
                return false;
            }
            if (!equalValues(csrc.userID, cdst.userID)) {
                return false;
            }
        }
        else if (TrendNearByRecordingViewModel.class.equals(clazz)) {
            // Shares most of its field list with the TrendRecordingViewModel branch. It compares
            // isClicked instead of userShared, isShowed and isShared. The two lists are maintained
            // separately, so editing one branch does not affect the other.
            TrendNearByRecordingViewModel csrc = (TrendNearByRecordingViewModel) o1;
            TrendNearByRecordingViewModel cdst = (TrendNearByRecordingViewModel) o2;

            if (!equalValues(csrc.recording, cdst.recording)) {
                return false;
            }
            if (!equalValues(csrc.user, cdst.user)) {
                return false;
            }
            if (!equalValues(csrc.song, cdst.song)) {
                return false;
            }
            if (!equalValues(csrc.sharedByUserModel, cdst.sharedByUserModel)) {
                return false;
            }
            if (!equalValues(csrc.invitedUserModel, cdst.invitedUserModel)) {
                return false;
            }
            if (!equalValues(csrc.contest, cdst.contest)) {
                return false;
            }
            if (!equalValues(csrc.starModel, cdst.starModel)) {
                return false;
            }
            if (!equalValues(csrc.usherModel, cdst.usherModel)) {
                return false;
            }
            if (csrc.singSongRank != cdst.singSongRank) {
                return false;
            }
            if (!equalValues(csrc.rankTags, cdst.rankTags)) {
                return false;
            }
            if (!equalValues(csrc.rankTagInfo, cdst.rankTagInfo)) {
                return false;
            }
            if (csrc.isClicked != cdst.isClicked) {
                return false;
            }
            if (!equalValues(csrc.containerType, cdst.containerType)) {
                return false;
            }
        }
        else if (RepostRecordModel.class.equals(clazz)) {
            RepostRecordModel csrc = (RepostRecordModel) o1;
            RepostRecordModel cdst = (RepostRecordModel) o2;

            if (!equalValues(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (!equalValues(csrc.recordingName, cdst.recordingName)) {
                return false;
            }
        }
        else if (SystemEnterShareRankingModel.class.equals(clazz)) {
            SystemEnterShareRankingModel csrc = (SystemEnterShareRankingModel) o1;
            SystemEnterShareRankingModel cdst = (SystemEnterShareRankingModel) o2;

            if (csrc.rankingNum != cdst.rankingNum) {
                return false;
            }
            if (!equalValues(csrc.recordingName, cdst.recordingName)) {
                return false;
            }
            if (!equalValues(csrc.actionUrl, cdst.actionUrl)) {
                return false;
            }
        }
        else if (TopicRankComponent.Model.class.equals(clazz)) {
            TopicRankComponent.Model csrc = (TopicRankComponent.Model) o1;
            TopicRankComponent.Model cdst = (TopicRankComponent.Model) o2;

            if (!equalValues(csrc.name, cdst.name)) {
                return false;
            }
            if (csrc.popNum != cdst.popNum) {
                return false;
            }
            if (!equalValues(csrc.actionUrl, cdst.actionUrl)) {
                return false;
            }
        }
        else if (TrendTweetMusicViewModel.class.equals(clazz)) {
            TrendTweetMusicViewModel csrc = (TrendTweetMusicViewModel) o1;
            TrendTweetMusicViewModel cdst = (TrendTweetMusicViewModel) o2;

            if (!equalValues(csrc.music, cdst.music)) {
                return false;
            }
        }
        else if (TrendBaseTweetViewModel.class.equals(clazz)) {
            // Exact-class match applies here. TrendTweetMusicViewModel, TrendTweetImageViewModel
            // and TrendTweetVideoViewModel each have their own branch. Those branches compare only
            // their own single field (music, images or video), never tweetSymbol, comments,
            // commentList or the other fields listed here.
            TrendBaseTweetViewModel csrc = (TrendBaseTweetViewModel) o1;
            TrendBaseTweetViewModel cdst = (TrendBaseTweetViewModel) o2;

            if (!equalValues(csrc.tweetSymbol, cdst.tweetSymbol)) {
                return false;
            }
            if (!equalValues(csrc.mvPhotos, cdst.mvPhotos)) {
                return false;
            }
            if (!equalValues(csrc.comments, cdst.comments)) {
                return false;
            }
            if (!equalValues(csrc.recommendReason, cdst.recommendReason)) {
                return false;
            }
            if (!equalValues(csrc.commentList, cdst.commentList)) {
                return false;
            }
            if (!equalValues(csrc.tweetExtra, cdst.tweetExtra)) {
                return false;
            }
        }
        else if (LabelItemBinder.LabelModel.class.equals(clazz)) {
            LabelItemBinder.LabelModel csrc = (LabelItemBinder.LabelModel) o1;
            LabelItemBinder.LabelModel cdst = (LabelItemBinder.LabelModel) o2;

            if (!equalValues(csrc.label, cdst.label)) {
                return false;
            }
        }
        else if (VerticalLabelBinder.LabelModel.class.equals(clazz)) {
            VerticalLabelBinder.LabelModel csrc = (VerticalLabelBinder.LabelModel) o1;
            VerticalLabelBinder.LabelModel cdst = (VerticalLabelBinder.LabelModel) o2;

            if (!equalValues(csrc.label, cdst.label)) {
                return false;
            }
        }
        else if (SongOnTrendingModel.class.equals(clazz)) {
            SongOnTrendingModel csrc = (SongOnTrendingModel) o1;
            SongOnTrendingModel cdst = (SongOnTrendingModel) o2;

            if (!equalValues(csrc.recordingName, cdst.recordingName)) {
                return false;
            }
        }
        else if (ReplyRecordCommentModel.class.equals(clazz)) {
            ReplyRecordCommentModel csrc = (ReplyRecordCommentModel) o1;
            ReplyRecordCommentModel cdst = (ReplyRecordCommentModel) o2;

            if (!equalValues(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (!equalValues(csrc.commentContent, cdst.commentContent)) {
                return false;
            }
        }
        else if (TagDetailDelegate.TagDetailItem.class.equals(clazz)) {
            TagDetailDelegate.TagDetailItem csrc = (TagDetailDelegate.TagDetailItem) o1;
            TagDetailDelegate.TagDetailItem cdst = (TagDetailDelegate.TagDetailItem) o2;

            if (!equalValues(csrc.id, cdst.id)) {
                return false;
            }
            if (!equalValues(csrc.coverUrl, cdst.coverUrl)) {
                return false;
            }
            if (csrc.type != cdst.type) {
                return false;
            }
        }
        else if (StickerAdapter.StickerModel2.class.equals(clazz)) {
            StickerAdapter.StickerModel2 csrc = (StickerAdapter.StickerModel2) o1;
            StickerAdapter.StickerModel2 cdst = (StickerAdapter.StickerModel2) o2;

            if (!equalValues(csrc.imageUrl, cdst.imageUrl)) {
                return false;
            }
            if (!equalValues(csrc.isSelect, cdst.isSelect)) {
                return false;
            }
        }
        else if (MentionedByFriendModel.class.equals(clazz)) {
            MentionedByFriendModel csrc = (MentionedByFriendModel) o1;
            MentionedByFriendModel cdst = (MentionedByFriendModel) o2;

            if (!equalValues(csrc.contextType, cdst.contextType)) {
                return false;
            }
            if (!equalValues(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (!equalValues(csrc.text, cdst.text)) {
                return false;
            }
        }
        else if (BannerDelegate.BannerModel.class.equals(clazz)) {
            BannerDelegate.BannerModel csrc = (BannerDelegate.BannerModel) o1;
            BannerDelegate.BannerModel cdst = (BannerDelegate.BannerModel) o2;

            if (!equalValues(csrc.banners, cdst.banners)) {
                return false;
            }
        }
        else if (SingSongComponent.SongModel.class.equals(clazz)) {
            // pageSize and position are compared along with song. The same song shown at a
            // different position, or under a different page size, compares unequal.
            SingSongComponent.SongModel csrc = (SingSongComponent.SongModel) o1;
            SingSongComponent.SongModel cdst = (SingSongComponent.SongModel) o2;

            if (!equalValues(csrc.song, cdst.song)) {
                return false;
            }
            if (csrc.pageSize != cdst.pageSize) {
                return false;
            }
            if (csrc.position != cdst.position) {
                return false;
            }
            if (!equalValues(csrc.songListName, cdst.songListName)) {
                return false;
            }
        }
        else if (LetterItemBinder.LetterModel.class.equals(clazz)) {
            LetterItemBinder.LetterModel csrc = (LetterItemBinder.LetterModel) o1;
            LetterItemBinder.LetterModel cdst = (LetterItemBinder.LetterModel) o2;

            if (!equalValues(csrc.artist, cdst.artist)) {
                return false;
            }
        }
        else if (ExhibitEmptyComponent.ExhibitEmptyModel.class.equals(clazz)) {
            // showEmpty is the only field compared.
            ExhibitEmptyComponent.ExhibitEmptyModel csrc = (ExhibitEmptyComponent.ExhibitEmptyModel) o1;
            ExhibitEmptyComponent.ExhibitEmptyModel cdst = (ExhibitEmptyComponent.ExhibitEmptyModel) o2;

            if (csrc.showEmpty != cdst.showEmpty) {
                return false;
            }
        }
        else if (BaseTweetMessageModel.class.equals(clazz)) {
            // Only actionUrl is compared, and only for objects whose class is exactly
            // BaseTweetMessageModel. BaseTweetImageMessageModel has a separate branch that checks
            // image alone.
            BaseTweetMessageModel csrc = (BaseTweetMessageModel) o1;
            BaseTweetMessageModel cdst = (BaseTweetMessageModel) o2;

            if (!equalValues(csrc.actionUrl, cdst.actionUrl)) {
                return false;
            }
        }
        else if (TrendGuideViewModel.class.equals(clazz)) {
            TrendGuideViewModel csrc = (TrendGuideViewModel) o1;
            TrendGuideViewModel cdst = (TrendGuideViewModel) o2;

            if (!equalValues(csrc.guideCard, cdst.guideCard)) {
                return false;
            }
        }
        else if (PymkTitleAdapter.PymkTitleModel.class.equals(clazz)) {
            PymkTitleAdapter.PymkTitleModel csrc = (PymkTitleAdapter.PymkTitleModel) o1;
            PymkTitleAdapter.PymkTitleModel cdst = (PymkTitleAdapter.PymkTitleModel) o2;

            if (!equalValues(csrc.title, cdst.title)) {
                return false;
            }
            if (!equalValues(csrc.subtitle, cdst.subtitle)) {
                return false;
            }
        }
        else if (SystemCommonModel.class.equals(clazz)) {
            // styleType is the only field compared with !=. The rest, including isFollowed, isRead
            // and isShowSpaceLine, go through equalValues, so a null on one side against a value
            // on the other is unequal. Any field of primitive type passed that way is autoboxed
            // and compared by the boxed type's equals().
            SystemCommonModel csrc = (SystemCommonModel) o1;
            SystemCommonModel cdst = (SystemCommonModel) o2;

            if (csrc.styleType != cdst.styleType) {
                return false;
            }
            if (!equalValues(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (!equalValues(csrc.content, cdst.content)) {
                return false;
            }
            if (!equalValues(csrc.actionUrl, cdst.actionUrl)) {
                return false;
            }
            if (!equalValues(csrc.buttonValue, cdst.buttonValue)) {
                return false;
            }
            if (!equalValues(csrc.isFollowed, cdst.isFollowed)) {
                return false;
            }
            if (!equalValues(csrc.followUserId, cdst.followUserId)) {
                return false;
            }
            if (!equalValues(csrc.recordingCover, cdst.recordingCover)) {
                return false;
            }
            if (!equalValues(csrc.recordingId, cdst.recordingId)) {
                return false;
            }
            if (!equalValues(csrc.updateTime, cdst.updateTime)) {
                return false;
            }
            if (!equalValues(csrc.isRead, cdst.isRead)) {
                return false;
            }
            if (!equalValues(csrc.isShowSpaceLine, cdst.isShowSpaceLine)) {
                return false;
            }
        }
        else if (SingerListDelegate.SingerListModel.class.equals(clazz)) {
            SingerListDelegate.SingerListModel csrc = (SingerListDelegate.SingerListModel) o1;
            SingerListDelegate.SingerListModel cdst = (SingerListDelegate.SingerListModel) o2;

            if (!equalValues(csrc.singers, cdst.singers)) {
                return false;
            }
        }
        else if (ShareActionAdapter.ShareItemModel.class.equals(clazz)) {
            ShareActionAdapter.ShareItemModel csrc = (ShareActionAdapter.ShareItemModel) o1;
            ShareActionAdapter.ShareItemModel cdst = (ShareActionAdapter.ShareItemModel) o2;

            if (csrc.type != cdst.type) {
                return false;
            }
            if (csrc.icon != cdst.icon) {
                return false;
            }
        }
        else if (TrendConnectAdapter.ConnectItem.class.equals(clazz)) {
            TrendConnectAdapter.ConnectItem csrc = (TrendConnectAdapter.ConnectItem) o1;
            TrendConnectAdapter.ConnectItem cdst = (TrendConnectAdapter.ConnectItem) o2;

            if (!equalValues(csrc.connect, cdst.connect)) {
                return false;
            }
        }
        else if (TrendHotTopicViewModel.class.equals(clazz)) {
            TrendHotTopicViewModel csrc = (TrendHotTopicViewModel) o1;
            TrendHotTopicViewModel cdst = (TrendHotTopicViewModel) o2;

            if (!equalValues(csrc.title, cdst.title)) {
                return false;
            }
            if (!equalValues(csrc.actionUrl, cdst.actionUrl)) {
                return false;
            }
            if (!equalValues(csrc.actionText, cdst.actionText)) {
                return false;
            }
            if (!equalValues(csrc.recommendList, cdst.recommendList)) {
                return false;
            }
        }
        else if (TrendPYMKVerticalViewModel.class.equals(clazz)) {
            // Compares the same four fields as the TrendHotTopicViewModel and TrendPYMKViewModel
            // branches. Each class still needs its own branch because matching is by exact class.
            TrendPYMKVerticalViewModel csrc = (TrendPYMKVerticalViewModel) o1;
            TrendPYMKVerticalViewModel cdst = (TrendPYMKVerticalViewModel) o2;

            if (!equalValues(csrc.title, cdst.title)) {
                return false;
            }
            if (!equalValues(csrc.actionUrl, cdst.actionUrl)) {
                return false;
            }
            if (!equalValues(csrc.actionText, cdst.actionText)) {
                return false;
            }
            if (!equalValues(csrc.recommendList, cdst.recommendList)) {
                return false;
            }
        }
        else if (TrendTabLabelViewModel.class.equals(clazz)) {
            TrendTabLabelViewModel csrc = (TrendTabLabelViewModel) o1;
            TrendTabLabelViewModel cdst = (TrendTabLabelViewModel) o2;

            // If tabLabels is a List or an array, it is walked element by element in order.
            // currentIndex goes through equalValues as well, so a change of selected tab alone is
            // a difference.
            if (!equalValues(csrc.tabLabels, cdst.tabLabels)) {
                return false;
            }
            if (!equalValues(csrc.currentIndex, cdst.currentIndex)) {
                return false;
            }
        }
        else if (ImageModel.class.equals(clazz)) {
            ImageModel csrc = (ImageModel) o1;
            ImageModel cdst = (ImageModel) o2;

            if (!equalValues(csrc.recordingId, cdst.recordingId)) {
                return false;
            }
            if (!equalValues(csrc.recordingCover, cdst.recordingCover)) {
                return false;
            }
        }
        else if (InvitedCollaborationModel.class.equals(clazz)) {
            InvitedCollaborationModel csrc = (InvitedCollaborationModel) o1;
            InvitedCollaborationModel cdst = (InvitedCollaborationModel) o2;

            if (!equalValues(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (!equalValues(csrc.recordingName, cdst.recordingName)) {
                return false;
            }
            if (!equalValues(csrc.recordingId, cdst.recordingId)) {
                return false;
            }
        }
        else if (SingleFollowAggregationModel.class.equals(clazz)) {
            SingleFollowAggregationModel csrc = (SingleFollowAggregationModel) o1;
            SingleFollowAggregationModel cdst = (SingleFollowAggregationModel) o2;

            if (!equalValues(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (csrc.isFollow != cdst.isFollow) {
                return false;
            }
        }
        else if (PlayDetailFooterDelegate.FooterModel.class.equals(clazz)) {
            PlayDetailFooterDelegate.FooterModel csrc = (PlayDetailFooterDelegate.FooterModel) o1;
            PlayDetailFooterDelegate.FooterModel cdst = (PlayDetailFooterDelegate.FooterModel) o2;

            if (!equalValues(csrc.title, cdst.title)) {
                return false;
            }
            if (csrc.count != cdst.count) {
                return false;
            }
        }
        else if (AskVotesAgainModel.class.equals(clazz)) {
            AskVotesAgainModel csrc = (AskVotesAgainModel) o1;
            AskVotesAgainModel cdst = (AskVotesAgainModel) o2;

            if (!equalValues(csrc.userModels, cdst.userModels)) {
                return false;
            }
        }
        else if (RecommendUserComponent.RecommendModel.class.equals(clazz)) {
            // exposed and traceId are part of equality. Changing either one alone makes two
            // recommendations with the same name, avatar and reason compare unequal.
            RecommendUserComponent.RecommendModel csrc = (RecommendUserComponent.RecommendModel) o1;
            RecommendUserComponent.RecommendModel cdst = (RecommendUserComponent.RecommendModel) o2;

            if (!equalValues(csrc.name, cdst.name)) {
                return false;
            }
            if (!equalValues(csrc.avatarUrl, cdst.avatarUrl)) {
                return false;
            }
            if (!equalValues(csrc.verifiedInfo, cdst.verifiedInfo)) {
                return false;
            }
            if (csrc.following != cdst.following) {
                return false;
            }
            if (!equalValues(csrc.reason, cdst.reason)) {
                return false;
            }
            if (csrc.highlighted != cdst.highlighted) {
                return false;
            }
            if (csrc.exposed != cdst.exposed) {
                return false;
            }
            if (!equalValues(csrc.traceId, cdst.traceId)) {
                return false;
            }
        }
        else if (HorizontalLabelBinder.LabelModel.class.equals(clazz)) {
            HorizontalLabelBinder.LabelModel csrc = (HorizontalLabelBinder.LabelModel) o1;
            HorizontalLabelBinder.LabelModel cdst = (HorizontalLabelBinder.LabelModel) o2;

            if (!equalValues(csrc.label, cdst.label)) {
                return false;
            }
        }
        else if (EnterGiftRankingModel.class.equals(clazz)) {
            EnterGiftRankingModel csrc = (EnterGiftRankingModel) o1;
            EnterGiftRankingModel cdst = (EnterGiftRankingModel) o2;

            // rankingNum goes through equalValues here. The System*RankingModel branches and
            // EnterShareRankingModel compare their rankingNum with != instead.
            if (!equalValues(csrc.rankingNum, cdst.rankingNum)) {
                return false;
            }
            if (!equalValues(csrc.userModels, cdst.userModels)) {
                return false;
            }
        }
        else if (CommentPraisedModel.class.equals(clazz)) {
            CommentPraisedModel csrc = (CommentPraisedModel) o1;
            CommentPraisedModel cdst = (CommentPraisedModel) o2;

            if (!equalValues(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (!equalValues(csrc.commentContent, cdst.commentContent)) {
                return false;
            }
        }
        else if (UserRankRecordingBinder.RecordingModel.class.equals(clazz)) {
            UserRankRecordingBinder.RecordingModel csrc = (UserRankRecordingBinder.RecordingModel) o1;
            UserRankRecordingBinder.RecordingModel cdst = (UserRankRecordingBinder.RecordingModel) o2;

            // tagList is walked in order if it is a List. isTagExpanded uses !=, so expanding or
            // collapsing tags alone makes two recordings differ.
            if (!equalValues(csrc.cover, cdst.cover)) {
                return false;
            }
            if (!equalValues(csrc.title, cdst.title)) {
                return false;
            }
            if (!equalValues(csrc.tagList, cdst.tagList)) {
                return false;
            }
            if (!equalValues(csrc.timestamp, cdst.timestamp)) {
                return false;
            }
            if (csrc.isTagExpanded != cdst.isTagExpanded) {
                return false;
            }
        }
        else if (ExhibitVideoBinder.VideoModel.class.equals(clazz)) {
            // Same shape as the TweetModel and AudioExhibitModel branches, but the fields are
            // followFlags, commentNum, repostNum and shareNum. A change in liked or any of these
            // counters makes the two unequal.
            ExhibitVideoBinder.VideoModel csrc = (ExhibitVideoBinder.VideoModel) o1;
            ExhibitVideoBinder.VideoModel cdst = (ExhibitVideoBinder.VideoModel) o2;

            if (csrc.followFlags != cdst.followFlags) {
                return false;
            }
            if (csrc.liked != cdst.liked) {
                return false;
            }
            if (csrc.commentNum != cdst.commentNum) {
                return false;
            }
            if (csrc.repostNum != cdst.repostNum) {
                return false;
            }
            if (csrc.shareNum != cdst.shareNum) {
                return false;
            }
        }
        else if (EntranceItemDelegate.EntranceItem.class.equals(clazz)) {
            EntranceItemDelegate.EntranceItem csrc = (EntranceItemDelegate.EntranceItem) o1;
            EntranceItemDelegate.EntranceItem cdst = (EntranceItemDelegate.EntranceItem) o2;

            if (!equalValues(csrc.id, cdst.id)) {
                return false;
            }
            if (!equalValues(csrc.imageUrl, cdst.imageUrl)) {
                return false;
            }
            if (!equalValues(csrc.name, cdst.name)) {
                return false;
            }
        }
        else if (MultiGiftModel.class.equals(clazz)) {
            // coverNum goes through equalValues here, whereas the ReliveShareModel and
            // RelivePushModel branches compare their coverNum with !=.
            MultiGiftModel csrc = (MultiGiftModel) o1;
            MultiGiftModel cdst = (MultiGiftModel) o2;

            if (!equalValues(csrc.coverNum, cdst.coverNum)) {
                return false;
            }
            if (!equalValues(csrc.giftInfoModels, cdst.giftInfoModels)) {
                return false;
            }
            if (!equalValues(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (!equalValues(csrc.recordingInfoModels, cdst.recordingInfoModels)) {
                return false;
            }
        }
        else if (SendPostAdapter.SendPostModel.class.equals(clazz)) {
            SendPostAdapter.SendPostModel csrc = (SendPostAdapter.SendPostModel) o1;
            SendPostAdapter.SendPostModel cdst = (SendPostAdapter.SendPostModel) o2;

            if (!equalValues(csrc.title, cdst.title)) {
                return false;
            }
            if (csrc.playCount != cdst.playCount) {
                return false;
            }
            if (csrc.isPrivate != cdst.isPrivate) {
                return false;
            }
            if (!equalValues(csrc.coverUrl, cdst.coverUrl)) {
                return false;
            }
            // tweet recurses through equalValues, so its own branch, if any, decides which of its
            // fields matter here.
            if (!equalValues(csrc.tweet, cdst.tweet)) {
                return false;
            }
        }
        else if (FollowUserModel.class.equals(clazz)) {
            FollowUserModel csrc = (FollowUserModel) o1;
            FollowUserModel cdst = (FollowUserModel) o2;

            if (!equalValues(csrc.userNum, cdst.userNum)) {
                return false;
            }
            if (!equalValues(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (!equalValues(csrc.objectModels, cdst.objectModels)) {
                return false;
            }
        }
        else if (RecommendFollowModel.class.equals(clazz)) {
            RecommendFollowModel csrc = (RecommendFollowModel) o1;
            RecommendFollowModel cdst = (RecommendFollowModel) o2;

            if (!equalValues(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (!equalValues(csrc.recommendUserModels, cdst.recommendUserModels)) {
                return false;
            }
            if (csrc.isFollow != cdst.isFollow) {
                return false;
            }
        }
        else if (EnterStarRankingModel.class.equals(clazz)) {
            EnterStarRankingModel csrc = (EnterStarRankingModel) o1;
            EnterStarRankingModel cdst = (EnterStarRankingModel) o2;

            // As in the EnterGiftRankingModel branch, rankingNum goes through equalValues rather
            // than !=.
            if (!equalValues(csrc.rankingNum, cdst.rankingNum)) {
                return false;
            }
            if (!equalValues(csrc.userModels, cdst.userModels)) {
                return false;
            }
        }
        else if (CommentTitleAdapter.CommentTitleModel.class.equals(clazz)) {
            CommentTitleAdapter.CommentTitleModel csrc = (CommentTitleAdapter.CommentTitleModel) o1;
            CommentTitleAdapter.CommentTitleModel cdst = (CommentTitleAdapter.CommentTitleModel) o2;

            // commentCount is the only field compared, so the title differs exactly when the count
            // differs.
            if (csrc.commentCount != cdst.commentCount) {
                return false;
            }
        }
        else if (SingCommonSongDelegate.SongModel.class.equals(clazz)) {
            SingCommonSongDelegate.SongModel csrc = (SingCommonSongDelegate.SongModel) o1;
            SingCommonSongDelegate.SongModel cdst = (SingCommonSongDelegate.SongModel) o2;

            if (!equalValues(csrc.song, cdst.song)) {
                return false;
            }
        }
        else if (TrendTweetImageViewModel.class.equals(clazz)) {
            TrendTweetImageViewModel csrc = (TrendTweetImageViewModel) o1;
            TrendTweetImageViewModel cdst = (TrendTweetImageViewModel) o2;

            if (!equalValues(csrc.images, cdst.images)) {
                return false;
            }
        }
        else if (AskFollowerVotesModel.class.equals(clazz)) {
            AskFollowerVotesModel csrc = (AskFollowerVotesModel) o1;
            AskFollowerVotesModel cdst = (AskFollowerVotesModel) o2;

            if (!equalValues(csrc.userModels, cdst.userModels)) {
                return false;
            }
        }
        else if (RelivePushModel.class.equals(clazz)) {
            RelivePushModel csrc = (RelivePushModel) o1;
            RelivePushModel cdst = (RelivePushModel) o2;

            if (!equalValues(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (csrc.coverNum != cdst.coverNum) {
                return false;
            }
        }
        else if (SongCategoriesItemBinder.CategoriesModel.class.equals(clazz)) {
            SongCategoriesItemBinder.CategoriesModel csrc = (SongCategoriesItemBinder.CategoriesModel) o1;
            SongCategoriesItemBinder.CategoriesModel cdst = (SongCategoriesItemBinder.CategoriesModel) o2;

            if (!equalValues(csrc.categories, cdst.categories)) {
                return false;
            }
        }
        else if (GeneralMessageModel.class.equals(clazz)) {
            GeneralMessageModel csrc = (GeneralMessageModel) o1;
            GeneralMessageModel cdst = (GeneralMessageModel) o2;

            // user, button and image recurse through equalValues, each compared by its own branch
            // if its class has one. originText and actionUrl complete the list.
            if (!equalValues(csrc.user, cdst.user)) {
                return false;
            }
            if (!equalValues(csrc.button, cdst.button)) {
                return false;
            }
            if (!equalValues(csrc.image, cdst.image)) {
                return false;
            }
            if (!equalValues(csrc.actionUrl, cdst.actionUrl)) {
                return false;
            }
            if (!equalValues(csrc.originText, cdst.originText)) {
                return false;
            }
        }
        else if (RecordingSharedModel.class.equals(clazz)) {
            RecordingSharedModel csrc = (RecordingSharedModel) o1;
            RecordingSharedModel cdst = (RecordingSharedModel) o2;

            if (!equalValues(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (csrc.totalUserNum != cdst.totalUserNum) {
                return false;
            }
            if (!equalValues(csrc.recordingName, cdst.recordingName)) {
                return false;
            }
        }
        else if (AskVoterProgressModel.class.equals(clazz)) {
            AskVoterProgressModel csrc = (AskVoterProgressModel) o1;
            AskVoterProgressModel cdst = (AskVoterProgressModel) o2;

            if (!equalValues(csrc.content, cdst.content)) {
                return false;
            }
            if (!equalValues(csrc.actionUrl, cdst.actionUrl)) {
                return false;
            }
        }
        else if (LocationAdapter.LocationModel.class.equals(clazz)) {
            // latitude and longitude go through equalValues, so they compare by their runtime
            // type's equals(). selected uses !=, so toggling it alone makes two locations with the
            // same coordinates differ.
            LocationAdapter.LocationModel csrc = (LocationAdapter.LocationModel) o1;
            LocationAdapter.LocationModel cdst = (LocationAdapter.LocationModel) o2;

            if (!equalValues(csrc.latitude, cdst.latitude)) {
                return false;
            }
            if (!equalValues(csrc.longitude, cdst.longitude)) {
                return false;
            }
            if (!equalValues(csrc.city, cdst.city)) {
                return false;
            }
            if (!equalValues(csrc.subCity, cdst.subCity)) {
                return false;
            }
            if (csrc.selected != cdst.selected) {
                return false;
            }
        }
        else if (RecommendPymkModel.class.equals(clazz)) {
            RecommendPymkModel csrc = (RecommendPymkModel) o1;
            RecommendPymkModel cdst = (RecommendPymkModel) o2;

            if (!equalValues(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (csrc.isFollow != cdst.isFollow) {
                return false;
            }
        }
        else if (SystemEnterGiftRankingModel.class.equals(clazz)) {
            SystemEnterGiftRankingModel csrc = (SystemEnterGiftRankingModel) o1;
            SystemEnterGiftRankingModel cdst = (SystemEnterGiftRankingModel) o2;

            if (csrc.rankingNum != cdst.rankingNum) {
                return false;
            }
        }
        else if (CategoryAdapter.CategoryModel.class.equals(clazz)) {
            CategoryAdapter.CategoryModel csrc = (CategoryAdapter.CategoryModel) o1;
            CategoryAdapter.CategoryModel cdst = (CategoryAdapter.CategoryModel) o2;

            if (!equalValues(csrc.category, cdst.category)) {
                return false;
            }
        }
        else if (PostRecordCommentModel.class.equals(clazz)) {
            PostRecordCommentModel csrc = (PostRecordCommentModel) o1;
            PostRecordCommentModel cdst = (PostRecordCommentModel) o2;

            if (!equalValues(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (!equalValues(csrc.commentContent, cdst.commentContent)) {
                return false;
            }
        }
        else if (AdItemDelegate.AdItemModel.class.equals(clazz)) {
            AdItemDelegate.AdItemModel csrc = (AdItemDelegate.AdItemModel) o1;
            AdItemDelegate.AdItemModel cdst = (AdItemDelegate.AdItemModel) o2;

            if (!equalValues(csrc.payload, cdst.payload)) {
                return false;
            }
        }
        else if (LikeRecordMultiImageModel.class.equals(clazz)) {
            LikeRecordMultiImageModel csrc = (LikeRecordMultiImageModel) o1;
            LikeRecordMultiImageModel cdst = (LikeRecordMultiImageModel) o2;

            if (!equalValues(csrc.recordingNum, cdst.recordingNum)) {
                return false;
            }
            if (!equalValues(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (!equalValues(csrc.recordingInfoModels, cdst.recordingInfoModels)) {
                return false;
            }
        }
        else if (PraiseRecordCommentModel.class.equals(clazz)) {
            PraiseRecordCommentModel csrc = (PraiseRecordCommentModel) o1;
            PraiseRecordCommentModel cdst = (PraiseRecordCommentModel) o2;

            if (!equalValues(csrc.commentNum, cdst.commentNum)) {
                return false;
            }
            if (!equalValues(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (!equalValues(csrc.recordingName, cdst.recordingName)) {
                return false;
            }
            if (!equalValues(csrc.commentContent, cdst.commentContent)) {
                return false;
            }
        }
        else if (ReceiveGiftAggregationModel.class.equals(clazz)) {
            ReceiveGiftAggregationModel csrc = (ReceiveGiftAggregationModel) o1;
            ReceiveGiftAggregationModel cdst = (ReceiveGiftAggregationModel) o2;

            if (!equalValues(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (!equalValues(csrc.giftModels, cdst.giftModels)) {
                return false;
            }
            if (!equalValues(csrc.songName, cdst.songName)) {
                return false;
            }
            if (!equalValues(csrc.recordingId, cdst.recordingId)) {
                return false;
            }
        }
        else if (VocalTemplateMessageModel.class.equals(clazz)) {
            VocalTemplateMessageModel csrc = (VocalTemplateMessageModel) o1;
            VocalTemplateMessageModel cdst = (VocalTemplateMessageModel) o2;

            if (!equalValues(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (!equalValues(csrc.songName, cdst.songName)) {
                return false;
            }
            if (csrc.totalUserNum != cdst.totalUserNum) {
                return false;
            }
        }
        else if (FreeGiftModel.class.equals(clazz)) {
            FreeGiftModel csrc = (FreeGiftModel) o1;
            FreeGiftModel cdst = (FreeGiftModel) o2;

            // Both counters use !=; a change in currentGiftNum alone is enough to make two models
            // unequal.
            if (csrc.currentGiftNum != cdst.currentGiftNum) {
                return false;
            }
            if (csrc.totalGiftNum != cdst.totalGiftNum) {
                return false;
            }
        }
        else if (TopicSearchAdapter.TopicSearchModel.class.equals(clazz)) {
            // wrappedSpannable goes through equalValues, so it is compared by its runtime class's
            // own equals() unless that class has a branch here. isNew uses !=.
            TopicSearchAdapter.TopicSearchModel csrc = (TopicSearchAdapter.TopicSearchModel) o1;
            TopicSearchAdapter.TopicSearchModel cdst = (TopicSearchAdapter.TopicSearchModel) o2;

            if (!equalValues(csrc.topicContent, cdst.topicContent)) {
                return false;
            }
            if (!equalValues(csrc.lightContent, cdst.lightContent)) {
                return false;
            }
            if (csrc.isNew != cdst.isNew) {
                return false;
            }
            if (!equalValues(csrc.wrappedSpannable, cdst.wrappedSpannable)) {
                return false;
            }
        }
        else if (RecordingCommentedModel.class.equals(clazz)) {
            RecordingCommentedModel csrc = (RecordingCommentedModel) o1;
            RecordingCommentedModel cdst = (RecordingCommentedModel) o2;

            if (!equalValues(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (!equalValues(csrc.commentContent, cdst.commentContent)) {
                return false;
            }
        }
        else if (SystemEnterSongTopModel.class.equals(clazz)) {
            SystemEnterSongTopModel csrc = (SystemEnterSongTopModel) o1;
            SystemEnterSongTopModel cdst = (SystemEnterSongTopModel) o2;

            if (csrc.rankingNum != cdst.rankingNum) {
                return false;
            }
            if (!equalValues(csrc.recordingName, cdst.recordingName)) {
                return false;
            }
            if (!equalValues(csrc.songId, cdst.songId)) {
                return false;
            }
        }
        else if (CommentAdapter.CommentModel.class.equals(clazz)) {
            // Only like state, the like-animation flag and the like count are compared. No other
            // field of a comment model takes part in equality.
            CommentAdapter.CommentModel csrc = (CommentAdapter.CommentModel) o1;
            CommentAdapter.CommentModel cdst = (CommentAdapter.CommentModel) o2;

            if (csrc.isLike != cdst.isLike) {
                return false;
            }
            if (csrc.hasLikeAnimation != cdst.hasLikeAnimation) {
                return false;
            }
            if (csrc.likeNum != cdst.likeNum) {
                return false;
            }
        }
        else if (SongCategoryItemBinder.CategoryModel.class.equals(clazz)) {
            SongCategoryItemBinder.CategoryModel csrc = (SongCategoryItemBinder.CategoryModel) o1;
            SongCategoryItemBinder.CategoryModel cdst = (SongCategoryItemBinder.CategoryModel) o2;

            if (csrc.type != cdst.type) {
                return false;
            }
            if (!equalValues(csrc.name, cdst.name)) {
                return false;
            }
            if (!equalValues(csrc.targetId, cdst.targetId)) {
                return false;
            }
            if (!equalValues(csrc.image, cdst.image)) {
                return false;
            }
        }
        else if (TrendSplitViewModel.class.equals(clazz)) {
            TrendSplitViewModel csrc = (TrendSplitViewModel) o1;
            TrendSplitViewModel cdst = (TrendSplitViewModel) o2;

            if (!equalValues(csrc.title, cdst.title)) {
                return false;
            }
            if (!equalValues(csrc.desc, cdst.desc)) {
                return false;
            }
        }
        else if (TrendNearByUserViewModel.class.equals(clazz)) {
            TrendNearByUserViewModel csrc = (TrendNearByUserViewModel) o1;
            TrendNearByUserViewModel cdst = (TrendNearByUserViewModel) o2;

            if (!equalValues(csrc.records, cdst.records)) {
                return false;
            }
        }
        else if (TrendTweetVideoViewModel.class.equals(clazz)) {
            TrendTweetVideoViewModel csrc = (TrendTweetVideoViewModel) o1;
            TrendTweetVideoViewModel cdst = (TrendTweetVideoViewModel) o2;

            if (!equalValues(csrc.video, cdst.video)) {
                return false;
            }
        }
        else if (BaseModel.class.equals(clazz)) {
            // This branch runs only when clazz is exactly BaseModel. That happens for objects
            // whose runtime class is BaseModel itself, or when a caller passes BaseModel.class
            // explicitly. In the second case, instances of any class castable to BaseModel are
            // compared by userAvatar and timestamp alone, whatever other fields their real class
            // has.
            BaseModel csrc = (BaseModel) o1;
            BaseModel cdst = (BaseModel) o2;

            if (!equalValues(csrc.userAvatar, cdst.userAvatar)) {
                return false;
            }
            // timestamp uses !=, while userAvatar goes through equalValues.
            if (csrc.timestamp != cdst.timestamp) {
                return false;
            }
        }
        else if (HashtagSummaryViewModel.class.equals(clazz)) {
            HashtagSummaryViewModel csrc = (HashtagSummaryViewModel) o1;
            HashtagSummaryViewModel cdst = (HashtagSummaryViewModel) o2;

            if (!equalValues(csrc.topicId, cdst.topicId)) {
                return false;
            }
            if (!equalValues(csrc.title, cdst.title)) {
                return false;
            }
            if (!equalValues(csrc.actionUrl, cdst.actionUrl)) {
                return false;
            }
            if (!equalValues(csrc.topicNum, cdst.topicNum)) {
                return false;
            }
            if (csrc.tagStyle != cdst.tagStyle) {
                return false;
            }
            if (!equalValues(csrc.tweetBeans, cdst.tweetBeans)) {
                return false;
            }
        }
        else if (ReceiveGiftModel.class.equals(clazz)) {
            ReceiveGiftModel csrc = (ReceiveGiftModel) o1;
            ReceiveGiftModel cdst = (ReceiveGiftModel) o2;

            if (!equalValues(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (csrc.giftNum != cdst.giftNum) {
                return false;
            }
            if (!equalValues(csrc.giftName, cdst.giftName)) {
                return false;
            }
        }
        else if (BaseTweetImageMessageModel.class.equals(clazz)) {
            // Only image is compared for this class; the actionUrl check from the
            // BaseTweetMessageModel branch is not applied here.
            BaseTweetImageMessageModel csrc = (BaseTweetImageMessageModel) o1;
            BaseTweetImageMessageModel cdst = (BaseTweetImageMessageModel) o2;

            if (!equalValues(csrc.image, cdst.image)) {
                return false;
            }
        }
        else if (NewLikeModel.class.equals(clazz)) {
            NewLikeModel csrc = (NewLikeModel) o1;
            NewLikeModel cdst = (NewLikeModel) o2;

            if (!equalValues(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (!equalValues(csrc.recordingName, cdst.recordingName)) {
                return false;
            }
            if (csrc.totalUserNum != cdst.totalUserNum) {
                return false;
            }
        }
        else if (ArtistLabelDelegate.LabelModel.class.equals(clazz)) {
            ArtistLabelDelegate.LabelModel csrc = (ArtistLabelDelegate.LabelModel) o1;
            ArtistLabelDelegate.LabelModel cdst = (ArtistLabelDelegate.LabelModel) o2;

            if (!equalValues(csrc.label, cdst.label)) {
                return false;
            }
        }
        else if (ShareIconComponent.Model.class.equals(clazz)) {
            ShareIconComponent.Model csrc = (ShareIconComponent.Model) o1;
            ShareIconComponent.Model cdst = (ShareIconComponent.Model) o2;

            if (csrc.type != cdst.type) {
                return false;
            }
            if (csrc.icon != cdst.icon) {
                return false;
            }
        }
        else if (UserJoinCollaborationModel.class.equals(clazz)) {
            UserJoinCollaborationModel csrc = (UserJoinCollaborationModel) o1;
            UserJoinCollaborationModel cdst = (UserJoinCollaborationModel) o2;

            if (!equalValues(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (!equalValues(csrc.recordingName, cdst.recordingName)) {
                return false;
            }
        }
        else if (HideLocationAdapter.HideLocationModel.class.equals(clazz)) {
            // selected is the only field compared, so any two instances with the same selection
            // state are equal.
            HideLocationAdapter.HideLocationModel csrc = (HideLocationAdapter.HideLocationModel) o1;
            HideLocationAdapter.HideLocationModel cdst = (HideLocationAdapter.HideLocationModel) o2;

            if (csrc.selected != cdst.selected) {
                return false;
            }
        }
        else if (TrendPYMKViewModel.class.equals(clazz)) {
            // Same four fields as the TrendPYMKVerticalViewModel and TrendHotTopicViewModel
            // branches; a field added to one of the three is not picked up by the others.
            TrendPYMKViewModel csrc = (TrendPYMKViewModel) o1;
            TrendPYMKViewModel cdst = (TrendPYMKViewModel) o2;

            if (!equalValues(csrc.title, cdst.title)) {
                return false;
            }
            if (!equalValues(csrc.actionUrl, cdst.actionUrl)) {
                return false;
            }
            if (!equalValues(csrc.actionText, cdst.actionText)) {
                return false;
            }
            if (!equalValues(csrc.recommendList, cdst.recommendList)) {
                return false;
            }
        }
        else if (VisitorHeadModel.class.equals(clazz)) {
            VisitorHeadModel csrc = (VisitorHeadModel) o1;
            VisitorHeadModel cdst = (VisitorHeadModel) o2;

            if (!equalValues(csrc.content, cdst.content)) {
                return false;
            }
        }
        else if (ShareCellComponent.ShareCellItem.class.equals(clazz)) {
            ShareCellComponent.ShareCellItem csrc = (ShareCellComponent.ShareCellItem) o1;
            ShareCellComponent.ShareCellItem cdst = (ShareCellComponent.ShareCellItem) o2;

            if (!equalValues(csrc.imageUrl, cdst.imageUrl)) {
                return false;
            }
            if (!equalValues(csrc.title, cdst.title)) {
                return false;
            }
            if (!equalValues(csrc.recordingId, cdst.recordingId)) {
                return false;
            }
            if (csrc.type != cdst.type) {
                return false;
            }
        }
        else if (ReplyCommentAggregationModel.class.equals(clazz)) {
            ReplyCommentAggregationModel csrc = (ReplyCommentAggregationModel) o1;
            ReplyCommentAggregationModel cdst = (ReplyCommentAggregationModel) o2;

            if (!equalValues(csrc.commentNum, cdst.commentNum)) {
                return false;
            }
            if (!equalValues(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (!equalValues(csrc.recordingName, cdst.recordingName)) {
                return false;
            }
            if (!equalValues(csrc.commentContent, cdst.commentContent)) {
                return false;
            }
        }
        else if (MessageKtvModel.class.equals(clazz)) {
            MessageKtvModel csrc = (MessageKtvModel) o1;
            MessageKtvModel cdst = (MessageKtvModel) o2;

            if (!equalValues(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (!equalValues(csrc.actionUrl, cdst.actionUrl)) {
                return false;
            }
            if (!equalValues(csrc.content, cdst.content)) {
                return false;
            }
        }
        else if (FriendShareRecordingModel.class.equals(clazz)) {
            FriendShareRecordingModel csrc = (FriendShareRecordingModel) o1;
            FriendShareRecordingModel cdst = (FriendShareRecordingModel) o2;

            if (!equalValues(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (!equalValues(csrc.recordingName, cdst.recordingName)) {
                return false;
            }
        }
        else if (BillboardItemModel.class.equals(clazz)) {
            // Every field here goes through equalValues. Fields of primitive type are autoboxed
            // first and end in the boxed type's equals(). A nested artist or category is compared
            // by its own branch when its class has one.
            BillboardItemModel csrc = (BillboardItemModel) o1;
            BillboardItemModel cdst = (BillboardItemModel) o2;

            if (!equalValues(csrc.title, cdst.title)) {
                return false;
            }
            if (!equalValues(csrc.subtitle, cdst.subtitle)) {
                return false;
            }
            if (!equalValues(csrc.coverUrl, cdst.coverUrl)) {
                return false;
            }
            if (!equalValues(csrc.rank, cdst.rank)) {
                return false;
            }
            if (!equalValues(csrc.playCount, cdst.playCount)) {
                return false;
            }
            if (!equalValues(csrc.score, cdst.score)) {
                return false;
            }
            if (!equalValues(csrc.exposed, cdst.exposed)) {
                return false;
            }
            if (!equalValues(csrc.tag, cdst.tag)) {
                return false;
            }
            if (!equalValues(csrc.category, cdst.category)) {
                return false;
            }
            if (!equalValues(csrc.artist, cdst.artist)) {
                return false;
            }
            if (!equalValues(csrc.vipLevel, cdst.vipLevel)) {
                return false;
            }
        }
        else if (EnterBestSoloModel.class.equals(clazz)) {
            EnterBestSoloModel csrc = (EnterBestSoloModel) o1;
            EnterBestSoloModel cdst = (EnterBestSoloModel) o2;

            if (!equalValues(csrc.recordingName, cdst.recordingName)) {
                return false;
            }
            if (!equalValues(csrc.userModels, cdst.userModels)) {
                return false;
            }
        } else {
            // Types without a branch use their own equals(). This includes strings, boxed
            // primitives, maps, sets and any model class not listed above. A type that does not
            // override equals() gets Object.equals, which is identity, so two separate instances
            // with identical contents compare unequal. o1 must be non-null here; equalValues
            // ensures that, but a direct caller passing null o1 gets a NullPointerException.
            return o1.equals(o2);
        }
        // Reached only after a matched branch found every listed field equal; unmatched types
        // already returned from the else.
        return true;
    }

    @Override
    public double computeHash(Object o) {
        // A null item hashes to 0 and never reaches computeFieldHash.
        if (o == null) {
            return 0;
        }
        // Hashing is keyed on the runtime class, as equalValues keys comparison on o1.getClass().
        // An object is thus hashed under the same type it is compared under.
        return computeFieldHash(o, o.getClass());
    }

}
