package com.quavarex.lego.factory;
import com.lorrenia.quasato.chat.post.SendPostComponent.SendPostModel;
import com.lorrenia.quasato.contentclassify.category.ui.binder.EntranceComponent.EntranceItem;
import com.lorrenia.quasato.contentclassify.category.ui.binder.TagDetailComponent.TagDetailItem;
import com.lorrenia.quasato.contentclassify.topic.rank.TopicRankComponent;
import com.lorrenia.quasato.contentclassify.topic.search.binder.SearchCategoryComponent.CategoryModel;
import com.lorrenia.quasato.contentclassify.topic.search.binder.SearchTopicComponent;
import com.lorrenia.quasato.detail.adapter.AudioExhibitBinder.AudioExhibitModel;
import com.lorrenia.quasato.detail.adapter.CommentBinder.CommentModel;
import com.lorrenia.quasato.detail.adapter.CommentTitleBinder.CommentTitleModel;
import com.lorrenia.quasato.detail.adapter.ExhibitEmptyBinder.ExhibitEmptyModel;
import com.lorrenia.quasato.detail.adapter.ExhibitVideoBinder.VideoModel;
import com.lorrenia.quasato.detail.adapter.TopicAdapter;
import com.lorrenia.quasato.detail.adapter.TweetExhibitAdapter.TweetModel;
import com.lorrenia.quasato.guide.adapter.VideoStarComponent.VideoStarModel;
import com.lorrenia.quasato.hastagvideo.model.HashtagSummaryViewModel;
import com.lorrenia.quasato.lofter.composer.image.ImageItemComponent.ImageItem;
import com.lorrenia.quasato.lofter.post.sticker.StickerComponent.StickerModel2;
import com.lorrenia.quasato.magicad.MagicAdComponent.MagicAdModel;
import com.lorrenia.quasato.magicad.MagicAdItemComponent.MagicAdItem;
import com.lorrenia.quasato.magicad.PlayDetailAdComponent.PlayDetailAdModel;
import com.lorrenia.quasato.message.component.PymkTitleComponent.PymkTitleModel;
import com.lorrenia.quasato.message.component.family.FamilyApplicationComponent.FamilyApplication;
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
import com.lorrenia.quasato.playdetail.adapter.PlayDetailLabelComponent;
import com.lorrenia.quasato.playdetail.adapter.PlayDetailTitleComponent.PlayDetailTitleItem;
import com.lorrenia.quasato.playmanager.ui.model.PlayListItemViewModel;
import com.lorrenia.quasato.profile.RecommendUserComponent.RecommendModel;
import com.lorrenia.quasato.profile.blocklist.BlockUserComponent;
import com.lorrenia.quasato.profile.rank.RankRecordingComponent.RecordingModel;
import com.lorrenia.quasato.publish.edit.location.HideLocationComponent.HideLocationModel;
import com.lorrenia.quasato.publish.edit.location.LocationComponent.LocationModel;
import com.lorrenia.quasato.share.ShareChannelComponent;
import com.lorrenia.quasato.share.ShareTypeComponent;
import com.lorrenia.quasato.share.component.CheckableFriendComponent.CheckableFriendItem;
import com.lorrenia.quasato.share.component.ShareCellComponent.ShareCellItem;
import com.lorrenia.quasato.share.component.vocal.StickyTitleComponent.StickyTitleItem;
import com.lorrenia.quasato.share.ui.ShareItemComponent.ShareItemModel;
import com.lorrenia.quasato.sing.adapter.ArtistLabelDelegate;
import com.lorrenia.quasato.sing.adapter.ArtistSortItemBinder;
import com.lorrenia.quasato.sing.adapter.HorizontalLabelBinder;
import com.lorrenia.quasato.sing.adapter.LabelItemBinder;
import com.lorrenia.quasato.sing.adapter.LetterItemBinder;
import com.lorrenia.quasato.sing.adapter.PopularCategoriesBinder;
import com.lorrenia.quasato.sing.adapter.PopularSingerDelegate;
import com.lorrenia.quasato.sing.adapter.SingCommonSongDelegate;
import com.lorrenia.quasato.sing.adapter.SingSongComponent;
import com.lorrenia.quasato.sing.adapter.SingerListDelegate;
import com.lorrenia.quasato.sing.adapter.SongCategoriesItemBinder;
import com.lorrenia.quasato.sing.adapter.SongCategoryItemBinder;
import com.lorrenia.quasato.sing.adapter.TagLabelDelegate;
import com.lorrenia.quasato.sing.adapter.VerticalLabelBinder;
import com.lorrenia.quasato.test.avatar.AvatarTestComponent.AvatarModel2;
import com.lorrenia.quasato.trend.adapter3.ConnectBinder.ConnectItem;
import com.lorrenia.quasato.trend.adapter3.banner.BannerComponent.BannerModel;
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

/**
 * This factory holds no state; all of its logic is the one method b. Each model type needs its own
 * branch, and a member added to a model affects nothing here until a matching term is added. The
 * value is a sum of per-member terms, so it changes when a listed member changes, but two equal
 * values do not prove two equal models.
 */
public final class LegoFactory implements com.quavarex.lego.a_2 {
    
    // Content hash of a model by its type: null fields count as 12345, booleans as 2335/1214,
    // numbers times 1000; unknown types give -1.
    @Override
    public double b(Object field, Class fieldOwnerType) {
        // A null model returns 0.0 before any cast, so no branch can throw for it. This is
        // distinct from the 12345 used for a null member and from the -1 for an unmatched type. A
        // non-null model whose terms are all zero, such as CommentTitleModel with count 0, also
        // returns 0.0.
        if (field == null) {
            return 0.0D;
        }
        
        // The branch is picked by Class.equals on fieldOwnerType, not by field.getClass() or
        // instanceof. A subclass passed as its own type therefore matches nothing and falls
        // through to -1. A field that is not an instance of fieldOwnerType throws
        // ClassCastException at the first cast. Every branch tests a different class, so
        // reordering the chain changes no result, but each test runs in sequence and the last type
        // is reached only after 131 checks.
        if (SingCommonSongDelegate.SongModel.class.equals(fieldOwnerType)) {
            // Single-member branches return that member's hashCode widened to double, or 12345.0
            // when it is null. The value changes exactly when that hashCode changes.
            return 0.0
                + (((SingCommonSongDelegate.SongModel) field).song == null ? 12345.0D : ((SingCommonSongDelegate.SongModel) field).song.hashCode());
        } else if (TagLabelDelegate.LabelModel.class.equals(fieldOwnerType)) {
            // Several nested classes share the simple name LabelModel. Each is a separate Class,
            // so each needs its own branch even where the formula is identical.
            return 0.0
                + (((TagLabelDelegate.LabelModel) field).label == null ? 12345.0D : ((TagLabelDelegate.LabelModel) field).label.hashCode());
        } else if (ArtistLabelDelegate.LabelModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((ArtistLabelDelegate.LabelModel) field).label == null ? 12345.0D : ((ArtistLabelDelegate.LabelModel) field).label.hashCode());
        } else if (PopularSingerDelegate.SingerModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((PopularSingerDelegate.SingerModel) field).artist == null ? 12345.0D : ((PopularSingerDelegate.SingerModel) field).artist.hashCode());
        } else if (SingerListDelegate.SingerListModel.class.equals(fieldOwnerType)) {
            // singers contributes its own hashCode. If it is a java.util.List, that covers every
            // element in order, so reordering singers changes the result.
            return 0.0
                + (((SingerListDelegate.SingerListModel) field).singers == null ? 12345.0D : ((SingerListDelegate.SingerListModel) field).singers.hashCode());
        } else if (PopularCategoriesBinder.SingCategoriesModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((PopularCategoriesBinder.SingCategoriesModel) field).singCategoriesBean == null ? 12345.0D : ((PopularCategoriesBinder.SingCategoriesModel) field).singCategoriesBean.hashCode());
        } else if (HorizontalLabelBinder.LabelModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((HorizontalLabelBinder.LabelModel) field).label == null ? 12345.0D : ((HorizontalLabelBinder.LabelModel) field).label.hashCode());
        } else if (VerticalLabelBinder.LabelModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((VerticalLabelBinder.LabelModel) field).label == null ? 12345.0D : ((VerticalLabelBinder.LabelModel) field).label.hashCode());
        } else if (SingSongComponent.SongModel.class.equals(fieldOwnerType)) {
            // pageSize and position both scale by 1000 and are added, so pageSize 20 with position
            // 3 contributes 23,000, the same as pageSize 3 with position 20. Both products are int
            // and wrap above 2,147,483.
            return 0.0
                + (((SingSongComponent.SongModel) field).song == null ? 12345.0D : ((SingSongComponent.SongModel) field).song.hashCode())
                + 1000 * ((SingSongComponent.SongModel) field).pageSize
                + 1000 * ((SingSongComponent.SongModel) field).position
                + (((SingSongComponent.SongModel) field).songListName == null ? 12345.0D : ((SingSongComponent.SongModel) field).songListName.hashCode());
        } else if (ArtistSortItemBinder.ArtistModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((ArtistSortItemBinder.ArtistModel) field).artist == null ? 12345.0D : ((ArtistSortItemBinder.ArtistModel) field).artist.hashCode());
        } else if (LabelItemBinder.LabelModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((LabelItemBinder.LabelModel) field).label == null ? 12345.0D : ((LabelItemBinder.LabelModel) field).label.hashCode());
        } else if (LetterItemBinder.LetterModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((LetterItemBinder.LetterModel) field).artist == null ? 12345.0D : ((LetterItemBinder.LetterModel) field).artist.hashCode());
        } else if (SongCategoriesItemBinder.CategoriesModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((SongCategoriesItemBinder.CategoriesModel) field).categories == null ? 12345.0D : ((SongCategoriesItemBinder.CategoriesModel) field).categories.hashCode());
        } else if (SongCategoryItemBinder.CategoryModel.class.equals(fieldOwnerType)) {
            // type is an int product that wraps above 2,147,483. name, targetId and image add
            // 12345 each when null.
            return 0.0
                + 1000 * ((SongCategoryItemBinder.CategoryModel) field).type
                + (((SongCategoryItemBinder.CategoryModel) field).name == null ? 12345.0D : ((SongCategoryItemBinder.CategoryModel) field).name.hashCode())
                + (((SongCategoryItemBinder.CategoryModel) field).targetId == null ? 12345.0D : ((SongCategoryItemBinder.CategoryModel) field).targetId.hashCode())
                + (((SongCategoryItemBinder.CategoryModel) field).image == null ? 12345.0D : ((SongCategoryItemBinder.CategoryModel) field).image.hashCode());
        } else if (ImageItem.class.equals(fieldOwnerType)) {
            // Each "1000 *" product is computed in int and only then widened to double, because
            // the multiplication binds before the addition to 0.0. Any value above 2,147,483
            // wraps: 2,200,000 × 1000 gives -2,094,967,296. For type 1, width 720 and height 1280
            // the sum is 1,000 + 720,000 + 1,280,000 = 2,001,000. Swapping width and height gives
            // the same sum, since addition ignores which field held which value.
            return 0.0
                + 1000 * ((ImageItem) field).imageType
                + 1000 * ((ImageItem) field).imageWidth
                + 1000 * ((ImageItem) field).imageHeight;
        } else if (StickerModel2.class.equals(fieldOwnerType)) {
            // isSelect is null-checked, so it is a reference type. If it is a Boolean, its
            // hashCode gives 1231 or 1237 and a null gives 12345, not the 2335/1214 used for
            // primitive booleans.
            return 0.0
                + (((StickerModel2) field).imageUrl == null ? 12345.0D : ((StickerModel2) field).imageUrl.hashCode())
                + (((StickerModel2) field).isSelect == null ? 12345.0D : ((StickerModel2) field).isSelect.hashCode());
        } else if (ShareItemModel.class.equals(fieldOwnerType)) {
            // type 2 with icon 5 gives 2,000 + 5,000 = 7,000, the same as type 5 with icon 2. The
            // result does not include the model's class, so the two share Model types below return
            // 7,000 for the same pair.
            return 0.0
                + 1000 * ((ShareItemModel) field).type
                + 1000 * ((ShareItemModel) field).icon;
        } else if (ShareChannelComponent.Model.class.equals(fieldOwnerType)) {
            // Same formula as ShareItemModel and ShareTypeComponent.Model. The three types are
            // told apart only by the fieldOwnerType passed in, never by the returned value.
            return 0.0
                + 1000 * ((ShareChannelComponent.Model) field).type
                + 1000 * ((ShareChannelComponent.Model) field).icon;
        } else if (ShareTypeComponent.Model.class.equals(fieldOwnerType)) {
            // Identical to the two branches above. A change to one formula leaves the others as
            // they are.
            return 0.0
                + 1000 * ((ShareTypeComponent.Model) field).type
                + 1000 * ((ShareTypeComponent.Model) field).icon;
        } else if (HideLocationModel.class.equals(fieldOwnerType)) {
            // The result is exactly 2,335.0 or 1,214.0, and 0.0 when the model itself is null.
            return 0.0
                + (((HideLocationModel) field).selected ? 2335.0D : 1214.0D);
        } else if (LocationModel.class.equals(fieldOwnerType)) {
            // latitude and longitude are null-checked, so they are references and contribute their
            // own hashCode; selected is a primitive and adds 2,335 or 1,214. Four null references
            // with selected false give 4 × 12,345 + 1,214 = 50,594.
            return 0.0
                + (((LocationModel) field).latitude == null ? 12345.0D : ((LocationModel) field).latitude.hashCode())
                + (((LocationModel) field).longitude == null ? 12345.0D : ((LocationModel) field).longitude.hashCode())
                + (((LocationModel) field).city == null ? 12345.0D : ((LocationModel) field).city.hashCode())
                + (((LocationModel) field).subCity == null ? 12345.0D : ((LocationModel) field).subCity.hashCode())
                + (((LocationModel) field).selected ? 2335.0D : 1214.0D);
        } else if (BillboardItemModel.class.equals(fieldOwnerType)) {
            // All eleven members are null-checked references. A model with every member null sums
            // to 11 × 12,345 = 135,795. count, rank and level are hashed, not scaled by 1000.
            return 0.0
                + (((BillboardItemModel) field).id == null ? 12345.0D : ((BillboardItemModel) field).id.hashCode())
                + (((BillboardItemModel) field).title == null ? 12345.0D : ((BillboardItemModel) field).title.hashCode())
                + (((BillboardItemModel) field).imageUrl == null ? 12345.0D : ((BillboardItemModel) field).imageUrl.hashCode())
                + (((BillboardItemModel) field).rank == null ? 12345.0D : ((BillboardItemModel) field).rank.hashCode())
                + (((BillboardItemModel) field).score == null ? 12345.0D : ((BillboardItemModel) field).score.hashCode())
                + (((BillboardItemModel) field).subtitle == null ? 12345.0D : ((BillboardItemModel) field).subtitle.hashCode())
                + (((BillboardItemModel) field).tag == null ? 12345.0D : ((BillboardItemModel) field).tag.hashCode())
                + (((BillboardItemModel) field).extra == null ? 12345.0D : ((BillboardItemModel) field).extra.hashCode())
                + (((BillboardItemModel) field).count == null ? 12345.0D : ((BillboardItemModel) field).count.hashCode())
                + (((BillboardItemModel) field).level == null ? 12345.0D : ((BillboardItemModel) field).level.hashCode())
                + (((BillboardItemModel) field).description == null ? 12345.0D : ((BillboardItemModel) field).description.hashCode());
        } else if (ConnectItem.class.equals(fieldOwnerType)) {
            return 0.0
                + (((ConnectItem) field).connect == null ? 12345.0D : ((ConnectItem) field).connect.hashCode());
        } else if (BannerModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((BannerModel) field).banners == null ? 12345.0D : ((BannerModel) field).banners.hashCode());
        } else if (MomentsHeaderCountViewModel.class.equals(fieldOwnerType)) {
            // totalCount is an int product; 25 entries add 25,000. isSupportSearch adds 2,335 or
            // 1,214, and userID adds 12345 when null.
            return 0.0
                + 1000 * ((MomentsHeaderCountViewModel) field).totalCount
                + (((MomentsHeaderCountViewModel) field).isSupportSearch ? 2335.0D : 1214.0D)
                + (((MomentsHeaderCountViewModel) field).userID == null ? 12345.0D : ((MomentsHeaderCountViewModel) field).userID.hashCode());
        } else if (TrendBaseTweetViewModel.class.equals(fieldOwnerType)) {
            // Six reference members only. An all-null model gives 6 × 12,345 = 74,070.
            return 0.0
                + (((TrendBaseTweetViewModel) field).tweetSymbol == null ? 12345.0D : ((TrendBaseTweetViewModel) field).tweetSymbol.hashCode())
                + (((TrendBaseTweetViewModel) field).mvPhotos == null ? 12345.0D : ((TrendBaseTweetViewModel) field).mvPhotos.hashCode())
                + (((TrendBaseTweetViewModel) field).comments == null ? 12345.0D : ((TrendBaseTweetViewModel) field).comments.hashCode())
                + (((TrendBaseTweetViewModel) field).recommendReason == null ? 12345.0D : ((TrendBaseTweetViewModel) field).recommendReason.hashCode())
                + (((TrendBaseTweetViewModel) field).commentList == null ? 12345.0D : ((TrendBaseTweetViewModel) field).commentList.hashCode())
                + (((TrendBaseTweetViewModel) field).extraInfo == null ? 12345.0D : ((TrendBaseTweetViewModel) field).extraInfo.hashCode());
        } else if (TrendGuideViewModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((TrendGuideViewModel) field).guideCard == null ? 12345.0D : ((TrendGuideViewModel) field).guideCard.hashCode());
        } else if (TrendHotTopicViewModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((TrendHotTopicViewModel) field).title == null ? 12345.0D : ((TrendHotTopicViewModel) field).title.hashCode())
                + (((TrendHotTopicViewModel) field).actionUrl == null ? 12345.0D : ((TrendHotTopicViewModel) field).actionUrl.hashCode())
                + (((TrendHotTopicViewModel) field).actionText == null ? 12345.0D : ((TrendHotTopicViewModel) field).actionText.hashCode())
                + (((TrendHotTopicViewModel) field).recommendList == null ? 12345.0D : ((TrendHotTopicViewModel) field).recommendList.hashCode());
        } else if (TrendLiveRecommendViewModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((TrendLiveRecommendViewModel) field).livePartyList == null ? 12345.0D : ((TrendLiveRecommendViewModel) field).livePartyList.hashCode());
        } else if (TrendNearByRecordingViewModel.class.equals(fieldOwnerType)) {
            // This branch has eleven reference members and one boolean. An all-null, all-false
            // model gives 11 × 12,345 + 1,214 = 137,009. It lacks the userShared, isShowed and
            // isShared terms of TrendRecordingViewModel.
            return 0.0
                + (((TrendNearByRecordingViewModel) field).recording == null ? 12345.0D : ((TrendNearByRecordingViewModel) field).recording.hashCode())
                + (((TrendNearByRecordingViewModel) field).user == null ? 12345.0D : ((TrendNearByRecordingViewModel) field).user.hashCode())
                + (((TrendNearByRecordingViewModel) field).song == null ? 12345.0D : ((TrendNearByRecordingViewModel) field).song.hashCode())
                + (((TrendNearByRecordingViewModel) field).sharedByUserModel == null ? 12345.0D : ((TrendNearByRecordingViewModel) field).sharedByUserModel.hashCode())
                + (((TrendNearByRecordingViewModel) field).invitedUserModel == null ? 12345.0D : ((TrendNearByRecordingViewModel) field).invitedUserModel.hashCode())
                + (((TrendNearByRecordingViewModel) field).contest == null ? 12345.0D : ((TrendNearByRecordingViewModel) field).contest.hashCode())
                + (((TrendNearByRecordingViewModel) field).starModel == null ? 12345.0D : ((TrendNearByRecordingViewModel) field).starModel.hashCode())
                + (((TrendNearByRecordingViewModel) field).usherModel == null ? 12345.0D : ((TrendNearByRecordingViewModel) field).usherModel.hashCode())
                + 1000 * ((TrendNearByRecordingViewModel) field).singSongRank
                + (((TrendNearByRecordingViewModel) field).rankTags == null ? 12345.0D : ((TrendNearByRecordingViewModel) field).rankTags.hashCode())
                + (((TrendNearByRecordingViewModel) field).rankTagInfo == null ? 12345.0D : ((TrendNearByRecordingViewModel) field).rankTagInfo.hashCode())
                + (((TrendNearByRecordingViewModel) field).isClicked ? 2335.0D : 1214.0D)
                + (((TrendNearByRecordingViewModel) field).containerType == null ? 12345.0D : ((TrendNearByRecordingViewModel) field).containerType.hashCode());
        } else if (TrendNearByUserViewModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((TrendNearByUserViewModel) field).records == null ? 12345.0D : ((TrendNearByUserViewModel) field).records.hashCode());
        } else if (TrendPYMKVerticalViewModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((TrendPYMKVerticalViewModel) field).title == null ? 12345.0D : ((TrendPYMKVerticalViewModel) field).title.hashCode())
                + (((TrendPYMKVerticalViewModel) field).actionUrl == null ? 12345.0D : ((TrendPYMKVerticalViewModel) field).actionUrl.hashCode())
                + (((TrendPYMKVerticalViewModel) field).actionText == null ? 12345.0D : ((TrendPYMKVerticalViewModel) field).actionText.hashCode())
                + (((TrendPYMKVerticalViewModel) field).recommendList == null ? 12345.0D : ((TrendPYMKVerticalViewModel) field).recommendList.hashCode());
        } else if (TrendPYMKViewModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((TrendPYMKViewModel) field).title == null ? 12345.0D : ((TrendPYMKViewModel) field).title.hashCode())
                + (((TrendPYMKViewModel) field).actionUrl == null ? 12345.0D : ((TrendPYMKViewModel) field).actionUrl.hashCode())
                + (((TrendPYMKViewModel) field).actionText == null ? 12345.0D : ((TrendPYMKViewModel) field).actionText.hashCode())
                + (((TrendPYMKViewModel) field).recommendList == null ? 12345.0D : ((TrendPYMKViewModel) field).recommendList.hashCode());
        } else if (TrendRecordingPublishBarViewModel.class.equals(fieldOwnerType)) {
            // state and progress are both int products added together. state 1 with progress 40
            // gives 41,000, the same as state 40 with progress 1.
            return 0.0
                + 1000 * ((TrendRecordingPublishBarViewModel) field).state
                + (((TrendRecordingPublishBarViewModel) field).cover == null ? 12345.0D : ((TrendRecordingPublishBarViewModel) field).cover.hashCode())
                + 1000 * ((TrendRecordingPublishBarViewModel) field).progress;
        } else if (TrendRecordingViewModel.class.equals(fieldOwnerType)) {
            // With all twelve reference members null, singSongRank 0 and both booleans false, the
            // sum is 12 × 12,345 + 2 × 1,214 = 150,568. Only the members named here count; any
            // other member of the model can change without changing the result.
            return 0.0
                + (((TrendRecordingViewModel) field).recording == null ? 12345.0D : ((TrendRecordingViewModel) field).recording.hashCode())
                + (((TrendRecordingViewModel) field).user == null ? 12345.0D : ((TrendRecordingViewModel) field).user.hashCode())
                + (((TrendRecordingViewModel) field).song == null ? 12345.0D : ((TrendRecordingViewModel) field).song.hashCode())
                + (((TrendRecordingViewModel) field).sharedByUserModel == null ? 12345.0D : ((TrendRecordingViewModel) field).sharedByUserModel.hashCode())
                + (((TrendRecordingViewModel) field).invitedUserModel == null ? 12345.0D : ((TrendRecordingViewModel) field).invitedUserModel.hashCode())
                + (((TrendRecordingViewModel) field).contest == null ? 12345.0D : ((TrendRecordingViewModel) field).contest.hashCode())
                + (((TrendRecordingViewModel) field).starModel == null ? 12345.0D : ((TrendRecordingViewModel) field).starModel.hashCode())
                + (((TrendRecordingViewModel) field).usherModel == null ? 12345.0D : ((TrendRecordingViewModel) field).usherModel.hashCode())
                + 1000 * ((TrendRecordingViewModel) field).singSongRank
                + (((TrendRecordingViewModel) field).rankTags == null ? 12345.0D : ((TrendRecordingViewModel) field).rankTags.hashCode())
                + (((TrendRecordingViewModel) field).rankTagInfo == null ? 12345.0D : ((TrendRecordingViewModel) field).rankTagInfo.hashCode())
                + (((TrendRecordingViewModel) field).userShared == null ? 12345.0D : ((TrendRecordingViewModel) field).userShared.hashCode())
                + (((TrendRecordingViewModel) field).isShowed ? 2335.0D : 1214.0D)
                + (((TrendRecordingViewModel) field).isShared ? 2335.0D : 1214.0D)
                + (((TrendRecordingViewModel) field).containerType == null ? 12345.0D : ((TrendRecordingViewModel) field).containerType.hashCode());
        } else if (TrendSplitViewModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((TrendSplitViewModel) field).title == null ? 12345.0D : ((TrendSplitViewModel) field).title.hashCode())
                + (((TrendSplitViewModel) field).desc == null ? 12345.0D : ((TrendSplitViewModel) field).desc.hashCode());
        } else if (TrendTabLabelViewModel.class.equals(fieldOwnerType)) {
            // currentIndex is null-checked, so it is a reference and is hashed, not scaled by
            // 1000. If it is an Integer, index 2 contributes 2.
            return 0.0
                + (((TrendTabLabelViewModel) field).tabLabels == null ? 12345.0D : ((TrendTabLabelViewModel) field).tabLabels.hashCode())
                + (((TrendTabLabelViewModel) field).currentIndex == null ? 12345.0D : ((TrendTabLabelViewModel) field).currentIndex.hashCode());
        } else if (TrendTweetImageViewModel.class.equals(fieldOwnerType)) {
            // Only images contributes. When it is null the value is 12,345.0.
            return 0.0
                + (((TrendTweetImageViewModel) field).images == null ? 12345.0D : ((TrendTweetImageViewModel) field).images.hashCode());
        } else if (TrendTweetMusicViewModel.class.equals(fieldOwnerType)) {
            // Unlike every other branch, music is neither null-checked nor hashed here. It is
            // passed to a, and that call's result is the whole value for this type.
            return 0.0
                + a(((TrendTweetMusicViewModel) field).music);
        } else if (TrendTweetPublishBarViewModel.class.equals(fieldOwnerType)) {
            // Three kinds of arithmetic meet here. The 1000L constant makes the draftId product a
            // long, so it cannot wrap for any int-sized draftId. A draftId above about 9.0e12
            // gives a product past 2^53, beyond which a double no longer holds every integer. The
            // state product is int and wraps above 2,147,483. The progress product uses the float
            // constant 1000.0f, so unless progress is a double it keeps only about seven
            // significant digits before widening; progress 0.25 gives exactly 250.0.
            return 0.0
                + 1000L * ((TrendTweetPublishBarViewModel) field).draftId
                + 1000 * ((TrendTweetPublishBarViewModel) field).state
                + (((TrendTweetPublishBarViewModel) field).cover == null ? 12345.0D : ((TrendTweetPublishBarViewModel) field).cover.hashCode())
                + 1000.0f * ((TrendTweetPublishBarViewModel) field).progress;
        } else if (TrendTweetVideoViewModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((TrendTweetVideoViewModel) field).video == null ? 12345.0D : ((TrendTweetVideoViewModel) field).video.hashCode());
        } else if (RecordingOnTheListModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((RecordingOnTheListModel) field).redirectUrl == null ? 12345.0D : ((RecordingOnTheListModel) field).redirectUrl.hashCode())
                + (((RecordingOnTheListModel) field).content == null ? 12345.0D : ((RecordingOnTheListModel) field).content.hashCode())
                + (((RecordingOnTheListModel) field).recordingTagList == null ? 12345.0D : ((RecordingOnTheListModel) field).recordingTagList.hashCode())
                + (((RecordingOnTheListModel) field).recordingId == null ? 12345.0D : ((RecordingOnTheListModel) field).recordingId.hashCode())
                + (((RecordingOnTheListModel) field).recordingCover == null ? 12345.0D : ((RecordingOnTheListModel) field).recordingCover.hashCode())
                + (((RecordingOnTheListModel) field).songName == null ? 12345.0D : ((RecordingOnTheListModel) field).songName.hashCode())
                + (((RecordingOnTheListModel) field).songId == null ? 12345.0D : ((RecordingOnTheListModel) field).songId.hashCode())
                + (((RecordingOnTheListModel) field).userId == null ? 12345.0D : ((RecordingOnTheListModel) field).userId.hashCode())
                + (((RecordingOnTheListModel) field).userName == null ? 12345.0D : ((RecordingOnTheListModel) field).userName.hashCode());
        } else if (BaseModel.class.equals(fieldOwnerType)) {
            // The 1000L constant keeps the timestamp product in long arithmetic, so it cannot wrap
            // for any value below about 9.2e15. Only userAvatar and timestamp count when BaseModel
            // itself is the type. A type with its own branch gets only that branch's terms, and
            // nothing from here is added to it.
            return 0.0
                + (((BaseModel) field).userAvatar == null ? 12345.0D : ((BaseModel) field).userAvatar.hashCode())
                + 1000L * ((BaseModel) field).timestamp;
        } else if (BaseTweetImageMessageModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((BaseTweetImageMessageModel) field).image == null ? 12345.0D : ((BaseTweetImageMessageModel) field).image.hashCode());
        } else if (BaseTweetMessageModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((BaseTweetMessageModel) field).actionUrl == null ? 12345.0D : ((BaseTweetMessageModel) field).actionUrl.hashCode());
        } else if (CommentTemplateMessageModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((CommentTemplateMessageModel) field).userModels == null ? 12345.0D : ((CommentTemplateMessageModel) field).userModels.hashCode())
                + (((CommentTemplateMessageModel) field).comment == null ? 12345.0D : ((CommentTemplateMessageModel) field).comment.hashCode());
        } else if (ImageModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((ImageModel) field).recordingId == null ? 12345.0D : ((ImageModel) field).recordingId.hashCode())
                + (((ImageModel) field).recordingCover == null ? 12345.0D : ((ImageModel) field).recordingCover.hashCode());
        } else if (MultiUserTemplateMessageModel.class.equals(fieldOwnerType)) {
            // totalUserNum 5 adds 5,000 on top of the userModels hash, or on top of 12345 when
            // userModels is null.
            return 0.0
                + (((MultiUserTemplateMessageModel) field).userModels == null ? 12345.0D : ((MultiUserTemplateMessageModel) field).userModels.hashCode())
                + 1000 * ((MultiUserTemplateMessageModel) field).totalUserNum;
        } else if (VocalTemplateMessageModel.class.equals(fieldOwnerType)) {
            // totalUserNum is an int product, so it wraps above 2,147,483. userModels and songName
            // add 12345 each when null.
            return 0.0
                + (((VocalTemplateMessageModel) field).userModels == null ? 12345.0D : ((VocalTemplateMessageModel) field).userModels.hashCode())
                + (((VocalTemplateMessageModel) field).songName == null ? 12345.0D : ((VocalTemplateMessageModel) field).songName.hashCode())
                + 1000 * ((VocalTemplateMessageModel) field).totalUserNum;
        } else if (AskFollowerVotesModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((AskFollowerVotesModel) field).userModels == null ? 12345.0D : ((AskFollowerVotesModel) field).userModels.hashCode());
        } else if (AskVotesAgainModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((AskVotesAgainModel) field).userModels == null ? 12345.0D : ((AskVotesAgainModel) field).userModels.hashCode());
        } else if (EnterBestSoloModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((EnterBestSoloModel) field).recordingName == null ? 12345.0D : ((EnterBestSoloModel) field).recordingName.hashCode())
                + (((EnterBestSoloModel) field).userModels == null ? 12345.0D : ((EnterBestSoloModel) field).userModels.hashCode());
        } else if (EnterGiftRankingModel.class.equals(fieldOwnerType)) {
            // Here rankingNum is a reference that is null-checked and hashed, while the
            // share-ranking branch below multiplies its rankingNum by 1000. If this one is an
            // Integer, rank 3 contributes 3 here but 3,000 there.
            return 0.0
                + (((EnterGiftRankingModel) field).rankingNum == null ? 12345.0D : ((EnterGiftRankingModel) field).rankingNum.hashCode())
                + (((EnterGiftRankingModel) field).userModels == null ? 12345.0D : ((EnterGiftRankingModel) field).userModels.hashCode());
        } else if (EnterShareRankingModel.class.equals(fieldOwnerType)) {
            // rankingNum is an int here, so rank 3 adds 3,000. The two reference members add 12345
            // each when null, giving 24,690 + 3,000 = 27,690 for a model with only the rank set.
            return 0.0
                + 1000 * ((EnterShareRankingModel) field).rankingNum
                + (((EnterShareRankingModel) field).recordingName == null ? 12345.0D : ((EnterShareRankingModel) field).recordingName.hashCode())
                + (((EnterShareRankingModel) field).actionUrl == null ? 12345.0D : ((EnterShareRankingModel) field).actionUrl.hashCode());
        } else if (EnterStarRankingModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((EnterStarRankingModel) field).rankingNum == null ? 12345.0D : ((EnterStarRankingModel) field).rankingNum.hashCode())
                + (((EnterStarRankingModel) field).userModels == null ? 12345.0D : ((EnterStarRankingModel) field).userModels.hashCode());
        } else if (FollowUserModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((FollowUserModel) field).userNum == null ? 12345.0D : ((FollowUserModel) field).userNum.hashCode())
                + (((FollowUserModel) field).userModels == null ? 12345.0D : ((FollowUserModel) field).userModels.hashCode())
                + (((FollowUserModel) field).objectModels == null ? 12345.0D : ((FollowUserModel) field).objectModels.hashCode());
        } else if (LikeRecordImageModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((LikeRecordImageModel) field).recordingName == null ? 12345.0D : ((LikeRecordImageModel) field).recordingName.hashCode())
                + (((LikeRecordImageModel) field).userModels == null ? 12345.0D : ((LikeRecordImageModel) field).userModels.hashCode())
                + (((LikeRecordImageModel) field).objectList == null ? 12345.0D : ((LikeRecordImageModel) field).objectList.hashCode());
        } else if (LikeRecordMultiImageModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((LikeRecordMultiImageModel) field).recordingNum == null ? 12345.0D : ((LikeRecordMultiImageModel) field).recordingNum.hashCode())
                + (((LikeRecordMultiImageModel) field).userModels == null ? 12345.0D : ((LikeRecordMultiImageModel) field).userModels.hashCode())
                + (((LikeRecordMultiImageModel) field).recordingInfoModels == null ? 12345.0D : ((LikeRecordMultiImageModel) field).recordingInfoModels.hashCode());
        } else if (MultiGiftModel.class.equals(fieldOwnerType)) {
            // coverNum is null-checked here, so it is a reference and contributes its hashCode,
            // unlike the int coverNum of the relive models.
            return 0.0
                + (((MultiGiftModel) field).coverNum == null ? 12345.0D : ((MultiGiftModel) field).coverNum.hashCode())
                + (((MultiGiftModel) field).giftInfoModels == null ? 12345.0D : ((MultiGiftModel) field).giftInfoModels.hashCode())
                + (((MultiGiftModel) field).userModels == null ? 12345.0D : ((MultiGiftModel) field).userModels.hashCode())
                + (((MultiGiftModel) field).recordingInfoModels == null ? 12345.0D : ((MultiGiftModel) field).recordingInfoModels.hashCode());
        } else if (NewRecordModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((NewRecordModel) field).userModels == null ? 12345.0D : ((NewRecordModel) field).userModels.hashCode())
                + (((NewRecordModel) field).recordingName == null ? 12345.0D : ((NewRecordModel) field).recordingName.hashCode());
        } else if (PostCollaborationModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((PostCollaborationModel) field).userModels == null ? 12345.0D : ((PostCollaborationModel) field).userModels.hashCode())
                + (((PostCollaborationModel) field).recordingName == null ? 12345.0D : ((PostCollaborationModel) field).recordingName.hashCode());
        } else if (PostRecordCommentModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((PostRecordCommentModel) field).userModels == null ? 12345.0D : ((PostRecordCommentModel) field).userModels.hashCode())
                + (((PostRecordCommentModel) field).commentContent == null ? 12345.0D : ((PostRecordCommentModel) field).commentContent.hashCode());
        } else if (PraiseRecordCommentModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((PraiseRecordCommentModel) field).commentNum == null ? 12345.0D : ((PraiseRecordCommentModel) field).commentNum.hashCode())
                + (((PraiseRecordCommentModel) field).userModels == null ? 12345.0D : ((PraiseRecordCommentModel) field).userModels.hashCode())
                + (((PraiseRecordCommentModel) field).recordingName == null ? 12345.0D : ((PraiseRecordCommentModel) field).recordingName.hashCode())
                + (((PraiseRecordCommentModel) field).commentContent == null ? 12345.0D : ((PraiseRecordCommentModel) field).commentContent.hashCode());
        } else if (ReplyCommentAggregationModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((ReplyCommentAggregationModel) field).commentNum == null ? 12345.0D : ((ReplyCommentAggregationModel) field).commentNum.hashCode())
                + (((ReplyCommentAggregationModel) field).userModels == null ? 12345.0D : ((ReplyCommentAggregationModel) field).userModels.hashCode())
                + (((ReplyCommentAggregationModel) field).recordingName == null ? 12345.0D : ((ReplyCommentAggregationModel) field).recordingName.hashCode())
                + (((ReplyCommentAggregationModel) field).commentContent == null ? 12345.0D : ((ReplyCommentAggregationModel) field).commentContent.hashCode());
        } else if (ReplyRecordCommentModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((ReplyRecordCommentModel) field).userModels == null ? 12345.0D : ((ReplyRecordCommentModel) field).userModels.hashCode())
                + (((ReplyRecordCommentModel) field).commentContent == null ? 12345.0D : ((ReplyRecordCommentModel) field).commentContent.hashCode());
        } else if (RepostRecordModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((RepostRecordModel) field).userModels == null ? 12345.0D : ((RepostRecordModel) field).userModels.hashCode())
                + (((RepostRecordModel) field).recordingName == null ? 12345.0D : ((RepostRecordModel) field).recordingName.hashCode());
        } else if (SingleGiftModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((SingleGiftModel) field).recordingName == null ? 12345.0D : ((SingleGiftModel) field).recordingName.hashCode())
                + (((SingleGiftModel) field).giftInfoModels == null ? 12345.0D : ((SingleGiftModel) field).giftInfoModels.hashCode())
                + (((SingleGiftModel) field).userModels == null ? 12345.0D : ((SingleGiftModel) field).userModels.hashCode());
        } else if (StarCollabModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((StarCollabModel) field).recordingId == null ? 12345.0D : ((StarCollabModel) field).recordingId.hashCode())
                + (((StarCollabModel) field).recordingName == null ? 12345.0D : ((StarCollabModel) field).recordingName.hashCode())
                + (((StarCollabModel) field).userModels == null ? 12345.0D : ((StarCollabModel) field).userModels.hashCode());
        } else if (AskVoterProgressModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((AskVoterProgressModel) field).content == null ? 12345.0D : ((AskVoterProgressModel) field).content.hashCode())
                + (((AskVoterProgressModel) field).actionUrl == null ? 12345.0D : ((AskVoterProgressModel) field).actionUrl.hashCode());
        } else if (AskVoterStartModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((AskVoterStartModel) field).content == null ? 12345.0D : ((AskVoterStartModel) field).content.hashCode())
                + (((AskVoterStartModel) field).actionUrl == null ? 12345.0D : ((AskVoterStartModel) field).actionUrl.hashCode());
        } else if (CommentPraisedModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((CommentPraisedModel) field).userModels == null ? 12345.0D : ((CommentPraisedModel) field).userModels.hashCode())
                + (((CommentPraisedModel) field).commentContent == null ? 12345.0D : ((CommentPraisedModel) field).commentContent.hashCode());
        } else if (CommentRepliedModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((CommentRepliedModel) field).userModels == null ? 12345.0D : ((CommentRepliedModel) field).userModels.hashCode())
                + (((CommentRepliedModel) field).commentContent == null ? 12345.0D : ((CommentRepliedModel) field).commentContent.hashCode());
        } else if (FriendShareRecordingModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((FriendShareRecordingModel) field).userModels == null ? 12345.0D : ((FriendShareRecordingModel) field).userModels.hashCode())
                + (((FriendShareRecordingModel) field).recordingName == null ? 12345.0D : ((FriendShareRecordingModel) field).recordingName.hashCode());
        } else if (InvitedCollaborationModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((InvitedCollaborationModel) field).userModels == null ? 12345.0D : ((InvitedCollaborationModel) field).userModels.hashCode())
                + (((InvitedCollaborationModel) field).recordingName == null ? 12345.0D : ((InvitedCollaborationModel) field).recordingName.hashCode())
                + (((InvitedCollaborationModel) field).recordingId == null ? 12345.0D : ((InvitedCollaborationModel) field).recordingId.hashCode());
        } else if (MentionedByFriendModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((MentionedByFriendModel) field).contextType == null ? 12345.0D : ((MentionedByFriendModel) field).contextType.hashCode())
                + (((MentionedByFriendModel) field).userModels == null ? 12345.0D : ((MentionedByFriendModel) field).userModels.hashCode())
                + (((MentionedByFriendModel) field).text == null ? 12345.0D : ((MentionedByFriendModel) field).text.hashCode());
        } else if (MultiFollowAggregationModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((MultiFollowAggregationModel) field).userModels == null ? 12345.0D : ((MultiFollowAggregationModel) field).userModels.hashCode())
                + 1000 * ((MultiFollowAggregationModel) field).totalUserNum;
        } else if (NewFansModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((NewFansModel) field).userModels == null ? 12345.0D : ((NewFansModel) field).userModels.hashCode())
                + (((NewFansModel) field).isFollow ? 2335.0D : 1214.0D);
        } else if (NewLikeModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((NewLikeModel) field).userModels == null ? 12345.0D : ((NewLikeModel) field).userModels.hashCode())
                + (((NewLikeModel) field).recordingName == null ? 12345.0D : ((NewLikeModel) field).recordingName.hashCode())
                + 1000 * ((NewLikeModel) field).totalUserNum;
        } else if (ReceiveGiftAggregationModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((ReceiveGiftAggregationModel) field).userModels == null ? 12345.0D : ((ReceiveGiftAggregationModel) field).userModels.hashCode())
                + (((ReceiveGiftAggregationModel) field).giftModels == null ? 12345.0D : ((ReceiveGiftAggregationModel) field).giftModels.hashCode())
                + (((ReceiveGiftAggregationModel) field).songName == null ? 12345.0D : ((ReceiveGiftAggregationModel) field).songName.hashCode())
                + (((ReceiveGiftAggregationModel) field).recordingId == null ? 12345.0D : ((ReceiveGiftAggregationModel) field).recordingId.hashCode());
        } else if (ReceiveGiftModel.class.equals(fieldOwnerType)) {
            // giftNum 10 adds 10,000. userModels and giftName add 12345 each when null.
            return 0.0
                + (((ReceiveGiftModel) field).userModels == null ? 12345.0D : ((ReceiveGiftModel) field).userModels.hashCode())
                + 1000 * ((ReceiveGiftModel) field).giftNum
                + (((ReceiveGiftModel) field).giftName == null ? 12345.0D : ((ReceiveGiftModel) field).giftName.hashCode());
        } else if (RecommendFacebookModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((RecommendFacebookModel) field).userModels == null ? 12345.0D : ((RecommendFacebookModel) field).userModels.hashCode())
                + (((RecommendFacebookModel) field).recommendUserModels == null ? 12345.0D : ((RecommendFacebookModel) field).recommendUserModels.hashCode())
                + (((RecommendFacebookModel) field).isFollow ? 2335.0D : 1214.0D);
        } else if (RecommendFollowModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((RecommendFollowModel) field).userModels == null ? 12345.0D : ((RecommendFollowModel) field).userModels.hashCode())
                + (((RecommendFollowModel) field).recommendUserModels == null ? 12345.0D : ((RecommendFollowModel) field).recommendUserModels.hashCode())
                + (((RecommendFollowModel) field).isFollow ? 2335.0D : 1214.0D);
        } else if (RecommendPymkModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((RecommendPymkModel) field).userModels == null ? 12345.0D : ((RecommendPymkModel) field).userModels.hashCode())
                + (((RecommendPymkModel) field).isFollow ? 2335.0D : 1214.0D);
        } else if (RecordingCommentedModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((RecordingCommentedModel) field).userModels == null ? 12345.0D : ((RecordingCommentedModel) field).userModels.hashCode())
                + (((RecordingCommentedModel) field).commentContent == null ? 12345.0D : ((RecordingCommentedModel) field).commentContent.hashCode());
        } else if (RecordingSharedModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((RecordingSharedModel) field).userModels == null ? 12345.0D : ((RecordingSharedModel) field).userModels.hashCode())
                + 1000 * ((RecordingSharedModel) field).totalUserNum
                + (((RecordingSharedModel) field).recordingName == null ? 12345.0D : ((RecordingSharedModel) field).recordingName.hashCode());
        } else if (RelivePushModel.class.equals(fieldOwnerType)) {
            // coverNum is an int here and is scaled by 1000. In MultiGiftModel coverNum is a
            // null-checked reference and is hashed instead.
            return 0.0
                + (((RelivePushModel) field).userModels == null ? 12345.0D : ((RelivePushModel) field).userModels.hashCode())
                + 1000 * ((RelivePushModel) field).coverNum;
        } else if (ReliveShareModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((ReliveShareModel) field).userModels == null ? 12345.0D : ((ReliveShareModel) field).userModels.hashCode())
                + 1000 * ((ReliveShareModel) field).coverNum;
        } else if (SingleFollowAggregationModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((SingleFollowAggregationModel) field).userModels == null ? 12345.0D : ((SingleFollowAggregationModel) field).userModels.hashCode())
                + (((SingleFollowAggregationModel) field).isFollow ? 2335.0D : 1214.0D);
        } else if (UserJoinCollaborationModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((UserJoinCollaborationModel) field).userModels == null ? 12345.0D : ((UserJoinCollaborationModel) field).userModels.hashCode())
                + (((UserJoinCollaborationModel) field).recordingName == null ? 12345.0D : ((UserJoinCollaborationModel) field).recordingName.hashCode());
        } else if (MessageKtvModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((MessageKtvModel) field).userModels == null ? 12345.0D : ((MessageKtvModel) field).userModels.hashCode())
                + (((MessageKtvModel) field).actionUrl == null ? 12345.0D : ((MessageKtvModel) field).actionUrl.hashCode())
                + (((MessageKtvModel) field).content == null ? 12345.0D : ((MessageKtvModel) field).content.hashCode());
        } else if (MessageLiveModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((MessageLiveModel) field).userModels == null ? 12345.0D : ((MessageLiveModel) field).userModels.hashCode())
                + (((MessageLiveModel) field).actionUrl == null ? 12345.0D : ((MessageLiveModel) field).actionUrl.hashCode())
                + (((MessageLiveModel) field).content == null ? 12345.0D : ((MessageLiveModel) field).content.hashCode());
        } else if (GeneralMessageModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((GeneralMessageModel) field).user == null ? 12345.0D : ((GeneralMessageModel) field).user.hashCode())
                + (((GeneralMessageModel) field).button == null ? 12345.0D : ((GeneralMessageModel) field).button.hashCode())
                + (((GeneralMessageModel) field).image == null ? 12345.0D : ((GeneralMessageModel) field).image.hashCode())
                + (((GeneralMessageModel) field).actionUrl == null ? 12345.0D : ((GeneralMessageModel) field).actionUrl.hashCode())
                + (((GeneralMessageModel) field).originText == null ? 12345.0D : ((GeneralMessageModel) field).originText.hashCode());
        } else if (VisitorHeadModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((VisitorHeadModel) field).content == null ? 12345.0D : ((VisitorHeadModel) field).content.hashCode());
        } else if (FreeGiftModel.class.equals(fieldOwnerType)) {
            // Three of ten gifts gives 3,000 + 10,000 = 13,000, as does ten of three. Both
            // products wrap above 2,147,483.
            return 0.0
                + 1000 * ((FreeGiftModel) field).currentGiftNum
                + 1000 * ((FreeGiftModel) field).totalGiftNum;
        } else if (SongOnTrendingModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((SongOnTrendingModel) field).recordingName == null ? 12345.0D : ((SongOnTrendingModel) field).recordingName.hashCode());
        } else if (SystemCommonModel.class.equals(fieldOwnerType)) {
            // Eleven reference members plus styleType. isFollowed, isRead and isShowSpaceLine are
            // null-checked, so they are references. If they are Booleans they contribute 1231 or
            // 1237, not the 2335/1214 of primitive booleans.
            return 0.0
                + 1000 * ((SystemCommonModel) field).styleType
                + (((SystemCommonModel) field).userModels == null ? 12345.0D : ((SystemCommonModel) field).userModels.hashCode())
                + (((SystemCommonModel) field).content == null ? 12345.0D : ((SystemCommonModel) field).content.hashCode())
                + (((SystemCommonModel) field).actionUrl == null ? 12345.0D : ((SystemCommonModel) field).actionUrl.hashCode())
                + (((SystemCommonModel) field).buttonValue == null ? 12345.0D : ((SystemCommonModel) field).buttonValue.hashCode())
                + (((SystemCommonModel) field).isFollowed == null ? 12345.0D : ((SystemCommonModel) field).isFollowed.hashCode())
                + (((SystemCommonModel) field).followUserId == null ? 12345.0D : ((SystemCommonModel) field).followUserId.hashCode())
                + (((SystemCommonModel) field).recordingCover == null ? 12345.0D : ((SystemCommonModel) field).recordingCover.hashCode())
                + (((SystemCommonModel) field).recordingId == null ? 12345.0D : ((SystemCommonModel) field).recordingId.hashCode())
                + (((SystemCommonModel) field).updateTime == null ? 12345.0D : ((SystemCommonModel) field).updateTime.hashCode())
                + (((SystemCommonModel) field).isRead == null ? 12345.0D : ((SystemCommonModel) field).isRead.hashCode())
                + (((SystemCommonModel) field).isShowSpaceLine == null ? 12345.0D : ((SystemCommonModel) field).isShowSpaceLine.hashCode());
        } else if (SystemEnterBestSoloModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((SystemEnterBestSoloModel) field).recordingName == null ? 12345.0D : ((SystemEnterBestSoloModel) field).recordingName.hashCode());
        } else if (SystemEnterGiftRankingModel.class.equals(fieldOwnerType)) {
            // Only rankingNum counts, so rank 0 returns 0.0, the same as a null model.
            return 0.0
                + 1000 * ((SystemEnterGiftRankingModel) field).rankingNum;
        } else if (SystemEnterShareRankingModel.class.equals(fieldOwnerType)) {
            return 0.0
                + 1000 * ((SystemEnterShareRankingModel) field).rankingNum
                + (((SystemEnterShareRankingModel) field).recordingName == null ? 12345.0D : ((SystemEnterShareRankingModel) field).recordingName.hashCode())
                + (((SystemEnterShareRankingModel) field).actionUrl == null ? 12345.0D : ((SystemEnterShareRankingModel) field).actionUrl.hashCode());
        } else if (SystemEnterSongTopModel.class.equals(fieldOwnerType)) {
            // rankingNum is scaled by 1000, while recordingName and songId are hashed or add 12345
            // when null.
            return 0.0
                + 1000 * ((SystemEnterSongTopModel) field).rankingNum
                + (((SystemEnterSongTopModel) field).recordingName == null ? 12345.0D : ((SystemEnterSongTopModel) field).recordingName.hashCode())
                + (((SystemEnterSongTopModel) field).songId == null ? 12345.0D : ((SystemEnterSongTopModel) field).songId.hashCode());
        } else if (SystemEnterStarRankingModel.class.equals(fieldOwnerType)) {
            // As with the gift-ranking branch, only rankingNum counts, and rank 0 returns 0.0.
            return 0.0
                + 1000 * ((SystemEnterStarRankingModel) field).rankingNum;
        } else if (PymkTitleModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((PymkTitleModel) field).title == null ? 12345.0D : ((PymkTitleModel) field).title.hashCode())
                + (((PymkTitleModel) field).subtitle == null ? 12345.0D : ((PymkTitleModel) field).subtitle.hashCode());
        } else if (FamilyApplication.class.equals(fieldOwnerType)) {
            return 0.0
                + (((FamilyApplication) field).updateTime == null ? 12345.0D : ((FamilyApplication) field).updateTime.hashCode())
                + (((FamilyApplication) field).familyId == null ? 12345.0D : ((FamilyApplication) field).familyId.hashCode())
                + (((FamilyApplication) field).type == null ? 12345.0D : ((FamilyApplication) field).type.hashCode());
        } else if (PlayDetailTitleItem.class.equals(fieldOwnerType)) {
            return 0.0
                + (((PlayDetailTitleItem) field).title == null ? 12345.0D : ((PlayDetailTitleItem) field).title.hashCode());
        } else if (PlayDetailLabelComponent.LabelModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((PlayDetailLabelComponent.LabelModel) field).label == null ? 12345.0D : ((PlayDetailLabelComponent.LabelModel) field).label.hashCode())
                + (((PlayDetailLabelComponent.LabelModel) field).isSelected ? 2335.0D : 1214.0D);
        } else if (AvatarModel2.class.equals(fieldOwnerType)) {
            // heightInPx 48 adds 48,000. decorationId and verifiedInfoModel add 12345 each when
            // null.
            return 0.0
                + 1000 * ((AvatarModel2) field).heightInPx
                + (((AvatarModel2) field).decorationId == null ? 12345.0D : ((AvatarModel2) field).decorationId.hashCode())
                + (((AvatarModel2) field).verifiedInfoModel == null ? 12345.0D : ((AvatarModel2) field).verifiedInfoModel.hashCode());
        } else if (BlockUserComponent.Model.class.equals(fieldOwnerType)) {
            // vipLevel 3 adds 3,000. The three reference members add 12345 each when null.
            return 0.0
                + (((BlockUserComponent.Model) field).profileImage == null ? 12345.0D : ((BlockUserComponent.Model) field).profileImage.hashCode())
                + (((BlockUserComponent.Model) field).stageName == null ? 12345.0D : ((BlockUserComponent.Model) field).stageName.hashCode())
                + (((BlockUserComponent.Model) field).verifiedInfo == null ? 12345.0D : ((BlockUserComponent.Model) field).verifiedInfo.hashCode())
                + 1000 * ((BlockUserComponent.Model) field).vipLevel;
        } else if (RecordingModel.class.equals(fieldOwnerType)) {
            // timestamp is null-checked here, so it is a reference and is hashed, unlike the long
            // timestamp in BaseModel that is scaled by 1000L.
            return 0.0
                + (((RecordingModel) field).cover == null ? 12345.0D : ((RecordingModel) field).cover.hashCode())
                + (((RecordingModel) field).title == null ? 12345.0D : ((RecordingModel) field).title.hashCode())
                + (((RecordingModel) field).tagList == null ? 12345.0D : ((RecordingModel) field).tagList.hashCode())
                + (((RecordingModel) field).timestamp == null ? 12345.0D : ((RecordingModel) field).timestamp.hashCode())
                + (((RecordingModel) field).isTagExpanded ? 2335.0D : 1214.0D);
        } else if (RecommendModel.class.equals(fieldOwnerType)) {
            // Three primitive booleans are summed. Any one of following, highlighted or exposed
            // being true, with the other two false, gives 4,763 whichever it is. The five
            // references add 12345 each when null.
            return 0.0
                + (((RecommendModel) field).name == null ? 12345.0D : ((RecommendModel) field).name.hashCode())
                + (((RecommendModel) field).avatarUrl == null ? 12345.0D : ((RecommendModel) field).avatarUrl.hashCode())
                + (((RecommendModel) field).verifiedInfo == null ? 12345.0D : ((RecommendModel) field).verifiedInfo.hashCode())
                + (((RecommendModel) field).following ? 2335.0D : 1214.0D)
                + (((RecommendModel) field).reason == null ? 12345.0D : ((RecommendModel) field).reason.hashCode())
                + (((RecommendModel) field).highlighted ? 2335.0D : 1214.0D)
                + (((RecommendModel) field).exposed ? 2335.0D : 1214.0D)
                + (((RecommendModel) field).traceId == null ? 12345.0D : ((RecommendModel) field).traceId.hashCode());
        } else if (EntranceItem.class.equals(fieldOwnerType)) {
            return 0.0
                + (((EntranceItem) field).id == null ? 12345.0D : ((EntranceItem) field).id.hashCode())
                + (((EntranceItem) field).imageUrl == null ? 12345.0D : ((EntranceItem) field).imageUrl.hashCode())
                + (((EntranceItem) field).name == null ? 12345.0D : ((EntranceItem) field).name.hashCode());
        } else if (TagDetailItem.class.equals(fieldOwnerType)) {
            // The 1000L constant makes this a long product, so no int value of type can wrap; type
            // 7 adds 7,000.
            return 0.0
                + (((TagDetailItem) field).id == null ? 12345.0D : ((TagDetailItem) field).id.hashCode())
                + (((TagDetailItem) field).coverUrl == null ? 12345.0D : ((TagDetailItem) field).coverUrl.hashCode())
                + 1000L * ((TagDetailItem) field).type;
        } else if (SearchTopicComponent.TopicModel2.class.equals(fieldOwnerType)) {
            // This TopicModel2 and the one nested in TopicAdapter are different classes with
            // different formulas. Passing the wrong outer class's type throws ClassCastException
            // at this cast.
            return 0.0
                + (((SearchTopicComponent.TopicModel2) field).topicContent == null ? 12345.0D : ((SearchTopicComponent.TopicModel2) field).topicContent.hashCode())
                + (((SearchTopicComponent.TopicModel2) field).lightContent == null ? 12345.0D : ((SearchTopicComponent.TopicModel2) field).lightContent.hashCode())
                + (((SearchTopicComponent.TopicModel2) field).isNew ? 2335.0D : 1214.0D)
                + (((SearchTopicComponent.TopicModel2) field).wrappedSpannable == null ? 12345.0D : ((SearchTopicComponent.TopicModel2) field).wrappedSpannable.hashCode());
        } else if (CategoryModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((CategoryModel) field).category == null ? 12345.0D : ((CategoryModel) field).category.hashCode());
        } else if (TopicRankComponent.Model.class.equals(fieldOwnerType)) {
            // popNum is scaled with 1000L, so it is multiplied as a long and does not wrap for any
            // int value. name and actionUrl add 12345 each when null.
            return 0.0
                + (((TopicRankComponent.Model) field).name == null ? 12345.0D : ((TopicRankComponent.Model) field).name.hashCode())
                + 1000L * ((TopicRankComponent.Model) field).popNum
                + (((TopicRankComponent.Model) field).actionUrl == null ? 12345.0D : ((TopicRankComponent.Model) field).actionUrl.hashCode());
        } else if (AudioExhibitModel.class.equals(fieldOwnerType)) {
            // Four int products and one boolean. position 2, isPlaying true, duration 180,
            // playCount 0 and likeCount 0 give 2,000 + 2,335 + 180,000 = 184,335. Any of the four
            // products wraps above 2,147,483.
            return 0.0
                + 1000 * ((AudioExhibitModel) field).position
                + (((AudioExhibitModel) field).isPlaying ? 2335.0D : 1214.0D)
                + 1000 * ((AudioExhibitModel) field).duration
                + 1000 * ((AudioExhibitModel) field).playCount
                + 1000 * ((AudioExhibitModel) field).likeCount;
        } else if (CommentModel.class.equals(fieldOwnerType)) {
            // Two primitive booleans sum without regard to which is which. isLike true with
            // hasLikeAnimation false gives 2,335 + 1,214 = 3,549, the same as the reverse; both
            // true gives 4,670 and both false 2,428. likeNum then adds 1,000 per like.
            return 0.0
                + (((CommentModel) field).isLike ? 2335.0D : 1214.0D)
                + (((CommentModel) field).hasLikeAnimation ? 2335.0D : 1214.0D)
                + 1000 * ((CommentModel) field).likeNum;
        } else if (CommentTitleModel.class.equals(fieldOwnerType)) {
            // count 12 gives 12,000. count 0 gives 0.0, the same value a null model returns.
            return 0.0
                + 1000 * ((CommentTitleModel) field).count;
        } else if (ExhibitEmptyModel.class.equals(fieldOwnerType)) {
            // The result is exactly 2,335.0 when showEmpty is true and 1,214.0 when false.
            return 0.0
                + (((ExhibitEmptyModel) field).showEmpty ? 2335.0D : 1214.0D);
        } else if (TweetModel.class.equals(fieldOwnerType)) {
            // followState 1, liked true and counts 3, 0 and 2 give 1,000 + 2,335 + 3,000 + 2,000 =
            // 8,335. Because the counts are summed, moving one count between comment, repost and
            // share leaves the result unchanged.
            return 0.0
                + 1000 * ((TweetModel) field).followState
                + (((TweetModel) field).liked ? 2335.0D : 1214.0D)
                + 1000 * ((TweetModel) field).commentCount
                + 1000 * ((TweetModel) field).repostCount
                + 1000 * ((TweetModel) field).shareCount;
        } else if (TopicAdapter.TopicModel2.class.equals(fieldOwnerType)) {
            // Distinct from SearchTopicComponent.TopicModel2 above. type is an int product that
            // wraps above 2,147,483, and the two null-checked members add 12345 each when null.
            return 0.0
                + (((TopicAdapter.TopicModel2) field).name == null ? 12345.0D : ((TopicAdapter.TopicModel2) field).name.hashCode())
                + (((TopicAdapter.TopicModel2) field).linkUrl == null ? 12345.0D : ((TopicAdapter.TopicModel2) field).linkUrl.hashCode())
                + 1000 * ((TopicAdapter.TopicModel2) field).type;
        } else if (VideoModel.class.equals(fieldOwnerType)) {
            // Same shape as TweetModel, with followFlags in place of followState. Equal inputs
            // give equal values across the two types.
            return 0.0
                + 1000 * ((VideoModel) field).followFlags
                + (((VideoModel) field).liked ? 2335.0D : 1214.0D)
                + 1000 * ((VideoModel) field).commentNum
                + 1000 * ((VideoModel) field).repostNum
                + 1000 * ((VideoModel) field).shareNum;
        } else if (VideoStarModel.class.equals(fieldOwnerType)) {
            // isSolo is null-checked, so it is a reference. If it is a Boolean it adds 1231 or
            // 1237, while enabled is a primitive that adds 2,335 or 1,214.
            return 0.0
                + (((VideoStarModel) field).imageUrl == null ? 12345.0D : ((VideoStarModel) field).imageUrl.hashCode())
                + (((VideoStarModel) field).isSolo == null ? 12345.0D : ((VideoStarModel) field).isSolo.hashCode())
                + 1000 * ((VideoStarModel) field).count
                + (((VideoStarModel) field).enabled ? 2335.0D : 1214.0D)
                + 1000 * ((VideoStarModel) field).position
                + (((VideoStarModel) field).avatarUrl == null ? 12345.0D : ((VideoStarModel) field).avatarUrl.hashCode());
        } else if (HashtagSummaryViewModel.class.equals(fieldOwnerType)) {
            // topicNum is a null-checked reference and is hashed, while tagStyle is an int scaled
            // by 1000.
            return 0.0
                + (((HashtagSummaryViewModel) field).topicId == null ? 12345.0D : ((HashtagSummaryViewModel) field).topicId.hashCode())
                + (((HashtagSummaryViewModel) field).title == null ? 12345.0D : ((HashtagSummaryViewModel) field).title.hashCode())
                + (((HashtagSummaryViewModel) field).actionUrl == null ? 12345.0D : ((HashtagSummaryViewModel) field).actionUrl.hashCode())
                + (((HashtagSummaryViewModel) field).topicNum == null ? 12345.0D : ((HashtagSummaryViewModel) field).topicNum.hashCode())
                + 1000 * ((HashtagSummaryViewModel) field).tagStyle
                + (((HashtagSummaryViewModel) field).tweetBeans == null ? 12345.0D : ((HashtagSummaryViewModel) field).tweetBeans.hashCode());
        } else if (PlayListItemViewModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((PlayListItemViewModel) field).mediaSrcEntity == null ? 12345.0D : ((PlayListItemViewModel) field).mediaSrcEntity.hashCode());
        } else if (SendPostModel.class.equals(fieldOwnerType)) {
            // playCount is an int product that wraps above 2,147,483, and isPrivate adds 2,335 or
            // 1,214. The three references add 12345 each when null.
            return 0.0
                + (((SendPostModel) field).title == null ? 12345.0D : ((SendPostModel) field).title.hashCode())
                + 1000 * ((SendPostModel) field).playCount
                + (((SendPostModel) field).isPrivate ? 2335.0D : 1214.0D)
                + (((SendPostModel) field).coverUrl == null ? 12345.0D : ((SendPostModel) field).coverUrl.hashCode())
                + (((SendPostModel) field).tweet == null ? 12345.0D : ((SendPostModel) field).tweet.hashCode());
        } else if (PlayDetailAdModel.class.equals(fieldOwnerType)) {
            // Only payload counts here, as in the two ad branches below; a null payload gives
            // 12,345.0.
            return 0.0
                + (((PlayDetailAdModel) field).payload == null ? 12345.0D : ((PlayDetailAdModel) field).payload.hashCode());
        } else if (MagicAdModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((MagicAdModel) field).payload == null ? 12345.0D : ((MagicAdModel) field).payload.hashCode());
        } else if (MagicAdItem.class.equals(fieldOwnerType)) {
            return 0.0
                + (((MagicAdItem) field).payload == null ? 12345.0D : ((MagicAdItem) field).payload.hashCode());
        } else if (CheckableFriendItem.class.equals(fieldOwnerType)) {
            // checked and isGroup are primitives. One true and one false gives 3,549 either way
            // round.
            return 0.0
                + (((CheckableFriendItem) field).name == null ? 12345.0D : ((CheckableFriendItem) field).name.hashCode())
                + (((CheckableFriendItem) field).avatar == null ? 12345.0D : ((CheckableFriendItem) field).avatar.hashCode())
                + (((CheckableFriendItem) field).checked ? 2335.0D : 1214.0D)
                + (((CheckableFriendItem) field).isGroup ? 2335.0D : 1214.0D);
        } else if (ShareCellItem.class.equals(fieldOwnerType)) {
            // type 4 adds 4,000. imageUrl, title and recordingId add 12345 each when null.
            return 0.0
                + (((ShareCellItem) field).imageUrl == null ? 12345.0D : ((ShareCellItem) field).imageUrl.hashCode())
                + (((ShareCellItem) field).title == null ? 12345.0D : ((ShareCellItem) field).title.hashCode())
                + (((ShareCellItem) field).recordingId == null ? 12345.0D : ((ShareCellItem) field).recordingId.hashCode())
                + 1000 * ((ShareCellItem) field).type;
        } else if (StickyTitleItem.class.equals(fieldOwnerType)) {
            // This is the 131st and last check. A model of any other type reaches the -1 below.
            return 0.0
                + (((StickyTitleItem) field).extra == null ? 12345.0D : ((StickyTitleItem) field).extra.hashCode());
        }
        
        // Reached for any type not listed above, including subclasses of listed types. The -1 is
        // not reserved: hashCode values are signed ints and int products can wrap, so a listed
        // model can also sum to a negative number.
        return -1;
    }
    
}
